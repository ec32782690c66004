/*
 * Static helpers that each build an explicit Intent for one screen, attach that screen's extras
 * and start it, so callers never handle extra keys or launch flags themselves. Two flag sets are
 * used. NEW_TASK with CLEAR_TOP lets a plain Context start the screen and clears any activities
 * stacked above an existing instance of it. SINGLE_TOP with REORDER_TO_FRONT moves an existing
 * instance to the front instead of creating a second one. Extra keys are case-sensitive strings
 * that the started screen must read under exactly the same spelling, and some of them are shared
 * through Constants. Four methods start for a result, so their caller must be an Activity and gets
 * the reply in onActivityResult.
 */
package de.evvenix.qds.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import de.evvenix.qds.activity.CompanyListActivity;
import de.evvenix.qds.activity.DoubleLoginObjectListActivity;
import de.evvenix.qds.activity.FotoActivity;
import de.evvenix.qds.activity.GalleryViewActivity;
import de.evvenix.qds.activity.Impressum;
import de.evvenix.qds.activity.LVLoginObjectListActivity;
import de.evvenix.qds.activity.LVPruefungSearch;
import de.evvenix.qds.activity.LoginActivity;
import de.evvenix.qds.activity.MapAdressActivity;
import de.evvenix.qds.activity.NFCAnwesenheitActivity;
import de.evvenix.qds.activity.NfcActivity;
import de.evvenix.qds.activity.NfcEditActivity;
import de.evvenix.qds.activity.ObjektdatenSofortPruefungObjectlistActivity;
import de.evvenix.qds.activity.SettingActivity;
import de.evvenix.qds.activity.Sofortpruefungsearch;
import de.evvenix.qds.activity.StapelListActivity;
import de.evvenix.qds.activity.ToDoDetailActivity;
import de.evvenix.qds.activity.ToDoGroupListActivity;
import de.evvenix.qds.activity.VertretungListActivity;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.quick_response_code.CaptureActivity;

public class ActivityUtility {

    /**
     * The values may be null; putExtra then stores null under "objektID" and "Checkmodus", and the
     * receiving screen must check for that.
     */
    public static void dispNFCAnwesenheitActivity(Context context , String id , String checkmodus){
        Intent intent = new Intent(context, NFCAnwesenheitActivity.class);
        intent.putExtra("objektID" , id);
        intent.putExtra("Checkmodus" , checkmodus);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void dispNfcEditActivity(Context context){
        Intent intent = new Intent(context, NfcEditActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The company goes under the lower-case key "companyid", the same key the barcode helpers use,
     * not Constants.COMPANY_ID ("company_id"), so the two keys cannot be swapped.
     */
    public static void dispNfcActivity(Context context , String companyID){
        Intent intent = new Intent(context, NfcActivity.class);
        intent.putExtra("companyid" , companyID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void dispBarcodeActivity(Context context , String companyID){
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("companyid" , companyID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Builds exactly the same intent as dispBarcodeActivity, so CaptureActivity cannot tell from
     * the extras which of the two helpers started it.
     */
    public static void dispBarcodeActivityFromNFC(Context context , String companyID){
        Intent intent = new Intent(context, CaptureActivity.class);
        intent.putExtra("companyid" , companyID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * The "lv" extra holds the fixed value "lv"; it is the only thing in this intent that sets the
     * start apart from one without it.
     */
    public static void dispLVLogintActivity(Context context){
        Intent intent = new Intent(context, LVLoginObjectListActivity.class);
        intent.putExtra("lv" , "lv");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Opens the same list as dispDoubleLoginObjectActivity and differs only by the "urlaub" extra,
     * whose value repeats its key.
     */
    public static void dispDoubleLoginObjecUrlaubtActivity(Context context){
        Intent intent = new Intent(context, DoubleLoginObjectListActivity.class);
        intent.putExtra("urlaub" , "urlaub");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void dispDoubleLoginObjectActivity(Context context){
        Intent intent = new Intent(context, DoubleLoginObjectListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void dispObjektdatenSofortPruefungObjectlistActivity(Context context){
        Intent i = new Intent(context, ObjektdatenSofortPruefungObjectlistActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Overload that also passes the QID list and number as strings under "qidlist" and
     * "qid_number"; the one-argument overload sends neither, so getStringExtra on the target
     * returns null for both.
     */
    public static void dispObjektdatenSofortPruefungObjectlistActivity(Context context , String qidlist, String qid_number){
        Intent i = new Intent(context, ObjektdatenSofortPruefungObjectlistActivity.class);
        i.putExtra("qidlist", qidlist);
        i.putExtra("qid_number", qid_number);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public static void dispSofortPruefungenSearch(Context context){
        Intent i = new Intent(context, Sofortpruefungsearch.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * Here the "lv" key carries the caller's value, unlike dispLVLogintActivity, which always
     * sends the literal "lv".
     */
    public static void dispSofortPruefungenLVSearch(Context context, String lv){
        Intent i = new Intent(context, LVPruefungSearch.class);
        i.putExtra("lv",lv);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * This overload puts the QID under "qid", not "qidlist", so code reading it must use the key
     * that matches the helper that started the screen.
     */
    public static void dispSofortPruefungenSearch(Context context , String configQID , String QID_NR){
        Intent i = new Intent(context, Sofortpruefungsearch.class);
        i.putExtra("qid",configQID);
        i.putExtra("qid_number",QID_NR);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * With CLEAR_TOP, an existing LoginActivity in the task has every activity above it finished,
     * which brings the user back to the login screen.
     */
    public static void dispLogin(Context context){
        Intent i = new Intent(context, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public static void dispToDoDetail(Context context){
        Intent i = new Intent(context, ToDoDetailActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Takes an Activity rather than a Context because startActivityForResult is available only on
     * Activity.
     */
    public static void dispVertretung(Activity activity){
        Intent i = new Intent(activity, VertretungListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(i, -1);
    }

    public static void dispMapView(Context context){
        Intent i = new Intent(context , MapAdressActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Passes the image folder under Constants.IMAGE_DIR and a boolean under "status", which is the
     * same string as Constants.STATUS.
     */
    public static void dispFoto(Context context, String imageDir, boolean status){
        Intent i = new Intent(context, FotoActivity.class);
        i.putExtra(Constants.IMAGE_DIR,imageDir);
        i.putExtra("status",true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * The literal key "checker_sub" is the same string as Constants.CHECKERSUB, so a reader using
     * either name finds this flag.
     */
    public static void dispCheckerFotoSubGroup(Context context , String imageDir , boolean status){
        Intent i = new Intent(context, FotoActivity.class);
        i.putExtra(Constants.IMAGE_DIR,imageDir);
        i.putExtra("checker_sub",true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Precondition: pruefung must be non-null, since its id is read first. Context must be an
     * Activity, or the cast throws ClassCastException. The caller's onActivityResult then receives
     * request code Constants.PHOTOGALLERY (100). The "alg" key equals Constants.ALG.
     */
    public static void dispALGFoto(Context context , String imageDir , boolean status, Pruefungen pruefung){
        Intent i = new Intent(context, FotoActivity.class);
        i.putExtra("parentID",pruefung.getId());
        i.putExtra(Constants.IMAGE_DIR,imageDir);
        i.putExtra("alg",true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((Activity)context).startActivityForResult(i, Constants.PHOTOGALLERY);
    }

    /**
     * Sends the same extras and flags as dispCheckerFotoSubGroup, so FotoActivity receives
     * identical intents from both helpers.
     */
    public static void dispALGFotoSubGroup(Context context , String imageDir , boolean status){
        Intent i = new Intent(context, FotoActivity.class);
        i.putExtra(Constants.IMAGE_DIR,imageDir);
        i.putExtra("checker_sub",true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Same extras as dispCheckerFotoResult, but started without a result, so no PHOTOGALLERY reply
     * reaches the caller; pruefung must be non-null.
     */
    public static void dispCheckerFoto(Context context , String imageDir , boolean status, Pruefungen pruefung){
        Intent i = new Intent(context, FotoActivity.class);
        i.putExtra("parentID",pruefung.getId());
        i.putExtra(Constants.IMAGE_DIR , imageDir);
        i.putExtra(Constants.CHECKER , true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Result variant of dispCheckerFoto. Context must be an Activity and receives request code
     * 100, the same code dispALGFoto uses, so the caller cannot tell the two apart by request code
     * alone.
     */
    public static void dispCheckerFotoResult(Context context , String imageDir , boolean status, Pruefungen pruefung){
        Intent i = new Intent(context, FotoActivity.class);
        i.putExtra("parentID",pruefung.getId());
        i.putExtra(Constants.IMAGE_DIR , imageDir);
        i.putExtra(Constants.CHECKER , true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ((Activity)context).startActivityForResult(i, Constants.PHOTOGALLERY);
    }

    public static void dispCompanyList(Context context){
        Intent intent = new Intent(context, CompanyListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void dispToDoGroupList(Context context){
        Intent intent = new Intent(context, ToDoGroupListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    public static void dispGallery(Context context, String imageDir){
        Intent i = new Intent(context, GalleryViewActivity.class);
        i.putExtra(Constants.IMAGE_DIR,imageDir);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Differs from dispGallery only by Constants.STATUS set to true.
     */
    public static void dispGalleryBestand(Context context, String imagedir){
        Intent i = new Intent(context, GalleryViewActivity.class);
        i.putExtra(Constants.IMAGE_DIR,imagedir);
        i.putExtra(Constants.STATUS,true);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Constants.PARENTID is "parentID", the literal key the photo helpers use, so the gallery and
     * photo screens get the id under one key.
     */
    public static void dispCheckerGallery(Context context , String imageDir , Pruefungen pruefungen){
        Intent i = new Intent(context, GalleryViewActivity.class);
        i.putExtra(Constants.IMAGE_DIR,imageDir);
        i.putExtra(Constants.CHECKER , true);
        i.putExtra(Constants.PARENTID , pruefungen.getId());
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    public static void dispImpressum(Context context){
        Intent i = new Intent(context , Impressum.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }

    /**
     * Uses the NEW_TASK and CLEAR_TOP pair again, so an existing StapelListActivity clears
     * whatever was opened above it.
     */
    public static void dispStapelverarbeitunglist(Context context){
        Intent i = new Intent(context, StapelListActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    /**
     * The result arrives in the caller's onActivityResult with request code
     * Constants.RequestCode.SETTING (1001).
     */
    public static void dispSetting(Activity activity){
        Intent i = new Intent(activity, SettingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(i , Constants.RequestCode.SETTING);
    }
}
