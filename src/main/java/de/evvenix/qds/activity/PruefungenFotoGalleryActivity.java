/*
 * Shows the inspections of one object that have photos, each row holding a grid of thumbnails.
 * onCreate reads the intent extras and database handles, then bindListView queries the inspections
 * and attaches ListViewFotoArrayAdapter. Each row's getView looks up catalog and object data,
 * drops pictures whose file is gone, and builds a GridViewAdapter whose cells load downsampled
 * bitmaps off the main thread through BitmapWorkerTask. Deleting a photo or returning RESULT_OK
 * from a child screen rebinds the whole list. Fields such as ausfuehrender, adresse and
 * listPicturebyID are overwritten while each row is drawn, so they hold the values of the last row
 * rendered.
 */
package de.evvenix.qds.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.evvenix.qds.R;
import de.evvenix.qds.database.CatalogSQL;
import de.evvenix.qds.database.ObjektDatenSQL;
import de.evvenix.qds.database.PictureSQL;
import de.evvenix.qds.database.PruefungenSQL;
import de.evvenix.qds.model.Katalog;
import de.evvenix.qds.model.ObjektDaten;
import de.evvenix.qds.model.Picture;
import de.evvenix.qds.model.Pruefungen;
import de.evvenix.qds.utility.ActivityUtility;
import de.evvenix.qds.utility.Constants;
import de.evvenix.qds.utility.ImageItem;
import de.evvenix.qds.utility.ThemeUtility;
import de.evvenix.qds.utility.Utility;
import de.evvenix.qds.view.NonScrollableGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on BaseActivity for getServiceContext and getDataBaseManager, which supply the login, the
 * company and the database access objects used below.
 */
public class PruefungenFotoGalleryActivity extends BaseActivity {

    /**
     * Inspections currently shown; replaced, together with the list adapter, on every bindListView
     * call.
     */
    List<Pruefungen> listObjectPruefungen;
    ArrayList<String> pruefungenIDList;
    ArrayList<String> pictureListIDS;
    private ListView lvFotoGalery;
    private GridViewAdapter customGridAdapter;
    private PruefungenSQL pruefungenSQL;
    private ObjektDatenSQL objektDatenSQL;
    private PictureSQL pictureSQL;
    private TextView tv_adresse;
    private TextView tv_company;
    private TextView tv_pruefer;
    private CatalogSQL calalogSQL;
    private ListViewFotoArrayAdapter listViewFotoArrayAdapter;
    /**
     * Picture last fetched by a row's photo button; only its folder path is used.
     */
    private Picture picture;
    /**
     * Starts empty, so the header shows no address until a row whose object data is found sets it.
     */
    private String adresse = "";
    private ObjektDaten objektDaten;
    /**
     * group and objectID come from the intent; intervall and ausfuehrender are read from it only
     * while empty, and ausfuehrender is later replaced from each row's catalog entry.
     */
    private String group, objectID, intervall, ausfuehrender;
    List<Picture> pruefungenListwithFoto;
    /**
     * Pictures of the row being drawn, shared between getView and getData.
     */
    private List<Picture> listPicturebyID;
    private String directoryPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.fotogalleryview);
        ThemeUtility.loadCurrentTheme(this);
        // View Mapping
        lvFotoGalery = (ListView) findViewById(R.id.lv_fotogallery);
        tv_adresse = (TextView) findViewById(R.id.tv_adresse);

        tv_company = (TextView) findViewById(R.id.tVCompany);
        tv_pruefer = (TextView) findViewById(R.id.tvPruefer);

        // set UP
        pruefungenIDList = new ArrayList<String>();
        pictureListIDS = new ArrayList<String>();
        // The header shows the logged-in user's name and the company name from the service
        // context.
        tv_pruefer.setText(getServiceContext().getLoginInfo().getName());
        tv_company.setText(getServiceContext().getCompanyName());
        // Instanstiate Global Database Variable
        this.initDB();
        this.getIntentFromActivity();
        pruefungenListwithFoto = this.pictureSQL.getAllPicture();

        this.bindListView();
        this.setColorByTheme();
        // The back button only finishes the screen and sets no result.
        Button backBtn = (Button) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        super.onCreate(savedInstanceState);
    }

    /**
     * Applies the current theme to the header text, header background, dividers and list
     * containers; row getView calls it again on every row draw.
     */
    private void setColorByTheme() {

        ThemeUtility.setTextColor(this, new int[]{R.id.tVCompany, R.id.tvPruefer, R.id.tv_adresse});

        ThemeUtility.setHeaderBackground(this, R.id.rlMain);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider);
        ThemeUtility.setHeaderDividerColor(this, R.id.llHeaderDivider2);

        ThemeUtility.setMainViewBackground(this, R.id.gridView);
        ThemeUtility.setMainViewBackground(this, R.id.ll_foto_gallery);
        ThemeUtility.setMainViewBackground(this, R.id.lv_fotogallery);
        ThemeUtility.setMainViewBackground(this, R.id.ll_pruefungenFoto);
    }

    /**
     * Calls getString directly on the extras, so the launching intent must carry extras with at
     * least object_id.
     */
    private void getIntentFromActivity() {
        Bundle extra = getIntent().getExtras();

        this.objectID = extra.getString("object_id");

        if (Utility.isNullOrEmpty(intervall))
            intervall = this.getStringFromIntent("intervall");
        if (Utility.isNullOrEmpty(ausfuehrender))
            ausfuehrender = this.getStringFromIntent("ausfuehrender");

        // Loads the object record scoped to the logged-in company; bindListView passes it to the
        // inspection queries.
        this.objektDaten = objektDatenSQL.getById(String.valueOf(objectID),
                this.getServiceContext().getCompanyId());

        group = this.getStringFromIntent("group");

    }

    /**
     * Decodes each picture at full size just to test it; a path becomes an ImageItem only when the
     * decode returns a bitmap, so unreadable files drop out. An exception on one picture is logged
     * and the loop goes on with the next. Grid cells later draw from the stored path through
     * loadBitmap, not from this bitmap.
     */
    private ArrayList<ImageItem> getData(List<Picture> pictureArray) {
        final ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
        for (int i = 0; i < pictureArray.size(); i++) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(pictureArray.get(i)
                        .getPath());
                if (bitmap != null) {
                    imageItems.add(new ImageItem(bitmap, "", pictureArray.get(i).getPath()));
                    bitmap.recycle();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return imageItems;
    }

    /**
     * Fetches the four database access objects from the database manager; every query in this
     * screen goes through these fields.
     */
    private void initDB() {
        this.pruefungenSQL = this.getDataBaseManager().getPruefungenSQL();
        this.pictureSQL = this.getDataBaseManager().getPictureSQL();
        this.calalogSQL = this.getDataBaseManager().getCatalogSQL();
        this.objektDatenSQL = this.getDataBaseManager().getObjektDatenSQL();
    }

    /**
     * A non-empty intervall selects the interval-filtered query, otherwise all photo-bearing
     * inspections for the object, group and executor are loaded. A new adapter is built each time,
     * so every rebind redraws all rows and their grids.
     */
    private void bindListView() {
        if (!Utility.isNullOrEmpty(intervall))
            listObjectPruefungen = pruefungenSQL
                    .getListByHauptKatalogIntervallWithFotos(objektDaten,
                            group, intervall, ausfuehrender);
        else
            listObjectPruefungen = pruefungenSQL.getListByHauptKatalogWithFotos(
                    objektDaten, group, ausfuehrender);

        this.listViewFotoArrayAdapter = new ListViewFotoArrayAdapter(this,
                R.layout.foto_gallery_row, listObjectPruefungen);
        lvFotoGalery.setAdapter(this.listViewFotoArrayAdapter);
    }

    /**
     * Any request code rebinds the list when the child returns RESULT_OK; a cancelled return
     * leaves the list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK)
            this.bindListView();
    }

    /**
     * Thumbnail grid for a single inspection row; as an inner class it can call the activity's
     * getDataBaseManager and bindListView.
     */
    public class GridViewAdapter extends ArrayAdapter<ImageItem> {
        private PictureSQL pictureSQL;
        private Context context;
        private int layoutResourceId;
        /**
         * The same list given to the superclass; getView reads items from it by position.
         */
        private ArrayList<ImageItem> data = new ArrayList<ImageItem>();

        public GridViewAdapter(Context context, int layoutResourceId,
                               ArrayList<ImageItem> data) {

            super(context, layoutResourceId, data);
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            this.data = data;
        }

        /**
         * This method is for deleting photo from the Database
         */
        protected void deletePhoto(String path) {
            try {
                pictureSQL = getDataBaseManager().getPictureSQL();
                File file = new File(path);
                pictureSQL.deleteByPicturePath(file.getAbsolutePath());
                if (file.exists())
                    file.delete();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Starts a new background decode for each call, and getView calls it on every cell bind.
         */
        public void loadBitmap(String resId, ImageView imageView) {
            BitmapWorkerTask task = new BitmapWorkerTask(imageView);
            task.execute(resId);
        }

        /**
         * This method is for display a dialog box, so that user can delete
         * picture.
         */
        private void deleteDialog(final String path) {
            // Uses the themed dialog context; Yes deletes the photo and rebinds the whole list, No
            // just dismisses.
            final AlertDialog alertDialog = new AlertDialog.Builder(
                    ThemeUtility.getAlertDialogThemeContext(PruefungenFotoGalleryActivity.this)).create();
            alertDialog.setTitle(getResources().getString(R.string.delete));
            alertDialog.setMessage(getResources().getString(
                    R.string.deletepicture));

            alertDialog.setButton(context.getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // remove photo and refresh the ListView
                            deletePhoto(path);
                            bindListView();

                        }
                    });

            alertDialog.setButton2(context.getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                            alertDialog.dismiss();
                        }
                    });

            // show dialog
            alertDialog.show();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // ViewHolder pattern: a fresh row is inflated and tagged with its holder, a recycled
            // row reuses the tagged holder.
            View row = convertView;
            ViewHolder holder = null;

            if (row == null) {
                LayoutInflater inflater = ((Activity) context)
                        .getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) row.findViewById(R.id.image);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            final ImageItem item = data.get(position);
            // The thumbnail is decoded asynchronously with a 100 by 100 target, so the cell stays
            // empty until the task finishes.
            loadBitmap(item.getPath(), holder.image);

            // dialogalert to delete photo and refreshing listview if Photo is
            // long pressed
            holder.image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ImageItem clickedItem = item;
                    deleteDialog(clickedItem.getPath());
                    // Returning true consumes the long press.
                    return true;
                }
            });

            // full screen display of photo
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageItem clickedItem = item;
                    // DisplayFotoActivity receives the photo path in the image_dir extra.
                    Intent intent = new Intent(context.getApplicationContext(),
                            DisplayFotoActivity.class);
                    intent.putExtra("image_dir", clickedItem.getPath());
                    context.startActivity(intent);
                }
            });

            return row;
        }

        private class ViewHolder {
            ImageView image;
        }

    }

    /**
     * One row per inspection: a label, a photo button and a non-scrolling grid of that
     * inspection's pictures.
     */
    public class ListViewFotoArrayAdapter extends ArrayAdapter<Pruefungen> {
        Context context;

        public ListViewFotoArrayAdapter(Context context, int resourceId,
                                        List<Pruefungen> items) {
            super(context, resourceId, items);
            this.context = context;
        }

        private class ViewHolder {
            TextView tv_pruefung;
            Button btnFoto;
            NonScrollableGridView gridView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Pruefungen rowItem = getItem(position);

            setColorByTheme();

            // The code below calls kennung methods without a null check, so every row's catalog
            // key must resolve to a catalog entry.
            Katalog kennung = calalogSQL.getByKennung(rowItem
                    .getKatalogkennung());
            // Showing CheckedObject Address
            ObjektDaten objD = objektDatenSQL.getById(rowItem.getObjektID(),
                    getServiceContext().getCompanyId());
            // Builds "Ort, Strasse Hsnr", for example "Musterstadt, Hauptweg 5"; when no object is
            // found, adresse keeps the previous row's value.
            if (objD != null)
                adresse = objD.getOrt() + ", " + objD.getStrasse() + " "
                        + objD.getHsnr();

            // The single header address is set from each row, so it ends up showing the address of
            // the last row drawn.
            tv_adresse.setText(adresse);

            // This value picks both the label text below and the photo button's branch.
            ausfuehrender = kennung.getAusfuehrender();

            listPicturebyID = pictureSQL.getAllPictureByPruefId(rowItem.getId());

            // drop pictures whose file no longer exists
            for (int i = 0; i < listPicturebyID.size(); i++) {
                Picture picture = listPicturebyID.get(i);
                if (picture != null) {
                    String pathToBeChecked = picture.getPath();
                    File file2check = new File(pathToBeChecked);
                    try {
                        if (!file2check.exists()) {
                            listPicturebyID.remove(picture);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

            }

            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.foto_gallery_row,
                        null);
                holder = new ViewHolder();
                holder.tv_pruefung = (TextView) convertView
                        .findViewById(R.id.tv_pruefungen_name);

                holder.btnFoto = (Button) convertView
                        .findViewById(R.id.btnfoto);
                holder.gridView = (NonScrollableGridView) convertView
                        .findViewById(R.id.gridView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A new grid adapter is built on every row draw; customGridAdapter ends up referring
            // to the last row's adapter.
            final ArrayList<ImageItem> imageItems = getData(listPicturebyID);

            customGridAdapter = new GridViewAdapter(
                    PruefungenFotoGalleryActivity.this,
                    R.layout.gallery_grid_row, imageItems);
            holder.gridView.setAdapter(customGridAdapter);

            try {
                // Checks run in order mangel, gefahr, ok, each against status or tempStatus, so
                // status "ok" with tempStatus "mangel" gets the mangel colour. An exception here
                // is logged and the label keeps whatever the view held.
                if (ausfuehrender.equalsIgnoreCase("VS")) {
                    if (rowItem.getStatus().equalsIgnoreCase("mangel")
                            || rowItem.getTempStatus().equalsIgnoreCase(
                            "mangel")) {
                        holder.tv_pruefung.setTextColor(Color
                                .parseColor("#E8980C"));
                    } else if (rowItem.getStatus().equalsIgnoreCase("gefahr")
                            || rowItem.getTempStatus().equalsIgnoreCase(
                            "gefahr")) {
                        holder.tv_pruefung.setTextColor(Color
                                .parseColor("#E80C0C"));
                    } else if (rowItem.getStatus().equalsIgnoreCase("ok")
                            || rowItem.getTempStatus().equalsIgnoreCase("ok")) {
                        holder.tv_pruefung.setTextColor(Color
                                .parseColor("#13E80C"));
                    }
                    holder.tv_pruefung.setText(kennung.getHauptkatalog()
                            + "\n\n" + kennung.getUnterkatalog());

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Executor comparisons ignore case; Prüfer rows show the hazard catalog text, ALG rows
            // the main and sub catalog separated by a blank line.
            if (ausfuehrender.equalsIgnoreCase("Prüfer")) {
                holder.tv_pruefung.setText(kennung.getKatalogGefahr());
            }
            if (ausfuehrender.equalsIgnoreCase("ALG")) {
                holder.tv_pruefung.setText(kennung.getHauptkatalog() + "\n\n"
                        + kennung.getUnterkatalog());
            }
            // The listener reads the ausfuehrender field when clicked, not when bound, so it acts
            // on the value left by the last row drawn.
            holder.btnFoto.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ausfuehrender.equalsIgnoreCase("VS")) {
                        Intent intent = new Intent(
                                PruefungenFotoGalleryActivity.this,
                                FotoActivity.class);
                        // Fetches this inspection's picture record for its folder and opens
                        // FotoActivity for result; onActivityResult rebinds the list when it
                        // returns RESULT_OK.
                        picture = pictureSQL.getByParentId(rowItem.getId());
                        directoryPath = picture.getFolderpath();
                        Log.e("directorypahtToCheck", directoryPath.toString());
                        intent.putExtra("1", "1");
                        intent.putExtra("image_dir", directoryPath);
                        intent.putExtra("type", "pruefung");
                        intent.putExtra("parentID", rowItem.getId());
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(intent, Constants.PHOTOGALLERY);
                    } else if (ausfuehrender.equalsIgnoreCase("ALG")) {
                        // Passes this inspection's picture folder to ActivityUtility.dispALGFoto.
                        picture = pictureSQL.getByParentId(rowItem.getId());
                        directoryPath = picture.getFolderpath();
                        ActivityUtility.dispALGFoto(
                                PruefungenFotoGalleryActivity.this,
                                directoryPath, true, rowItem);
                    } else if (ausfuehrender.equalsIgnoreCase("Prüfer")) {
                        picture = pictureSQL.getByParentId(rowItem.getId());
                        directoryPath = picture.getFolderpath();
                        // Strips a category folder name from the path before handing it on, with
                        // the first match winning. The contains tests omit the first letter, but
                        // replace needs the exact name, so ".../Schadenfotos" becomes ".../".
                        if (directoryPath.contains("estand"))
                            directoryPath = directoryPath.replace(
                                    "Bestandsfotos", "");
                        else if (directoryPath.contains("chaden"))
                            directoryPath = directoryPath.replace(
                                    "Schadenfotos", "");
                        else if (directoryPath.contains("onstige"))
                            directoryPath = directoryPath.replace("Sonstiges",
                                    "");
                        else if (directoryPath.contains("eschilderung"))
                            directoryPath = directoryPath.replace(
                                    "Beschilderung", "");

                        ActivityUtility.dispCheckerFotoResult(
                                PruefungenFotoGalleryActivity.this,
                                directoryPath, true, rowItem);
                    }

                }
            });

            return convertView;
        }
    }

    /**
     * res is a file path; a first pass reads only the image bounds, a second pass decodes with the
     * computed sample size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String res,
                                                         int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(res, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(res, options);
    }

    /**
     * Returns 1 when the image fits, otherwise the smaller of the rounded height and width ratios.
     * A 3000 by 4000 image at 100 by 100 gives round(30)=30 and round(40)=40, so 30. A 150 by 120
     * image gives round(1.5)=2 and round(1.2)=1, so 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            // Use the smaller of the rounded height and width ratios.
            inSampleSize = halfHeight < halfWidth ? halfHeight : halfWidth;
        }

        return inSampleSize;
    }

    /**
     * Decodes on a background thread and sets the bitmap on the main thread; the weak reference
     * lets the view be collected while a decode is still running.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private String data = "";

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {
            // The path is kept in data as well as being decoded.
            data = params[0];
            return decodeSampledBitmapFromResource(params[0], 100, 100);
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The bitmap is dropped if decoding failed or the view has already been collected.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Bitmap drawable that keeps a weak reference to the task loading it; getBitmapWorkerTask
     * returns null once that task has been collected.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

}
