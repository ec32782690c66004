package de.evvenix.qds.service;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import de.evvenix.qds.utility.Utility;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/**
 * Base for server tasks: doInBackground runs processRequest, getRequest, sendRequest and
 * processResponse in that order on a worker thread, and the listeners fire on the UI thread.
 */
public abstract class AbstractTask extends AsyncTask<Object, Object, Boolean> {

	/*
	 * Callback-Interfaces der Class
	 */
	public interface OnCompletedListner {
		void onCompleted();
	}

	public interface OnFailedListner {
		void onFailed(Object message);
	}
	
	public interface OnStartListner {
		void onStart();
	}
	/*
	 * Vorgabe als Parameter um zu signalieren, dass ein Katalog geladen wurde
	 */
	public interface OnProcessItemCompleted {
		void onCompleted(Object... params);
	}

	private OnCompletedListner completedListner; // Callback bei erfolreicher Verbindung
	private OnFailedListner failedListner; // Callback bei nicht Erfolgreicher Verbindung
	private OnStartListner startListner; // Callback beim Start der Aufgabe
	protected OnProcessItemCompleted oneItemCompleted; // Callback beim abarbeiten einer einheit

	/**
	 * Written by doInBackground and read in onPostExecute, which hands it to the failed listener,
	 * so a failure can still carry the raw server text or an empty string.
	 */
	private String response; // speichert die Antwort des Servers

	public void setOnCompletedListner(OnCompletedListner completedListner) { // Setzt Complete Listner
		this.completedListner = completedListner;
	}

	public void setOnFailedListner(OnFailedListner failedListener) { // Setzt Failed Listner
		this.failedListner = failedListener;
	}
	
	public void setOnStartListner(OnStartListner startListner) { // Setzt Start Listner
		this.startListner = startListner;
	}

	public void setOnProcessOneItemCompleted(OnProcessItemCompleted itemCompleted) {
		this.oneItemCompleted = itemCompleted;
	}

	protected Context context; // Aktuelle Umgebung
	protected ServiceContext serviceContext; // Serviceumgebung

	public AbstractTask(ServiceContext context) { // Konstruktor
		this.serviceContext = context;
	}

	public ServiceContext getContext() { // Serviceumgebung holen
		return this.serviceContext;
	}

	// Funktionen die in den Kindobjekten überschrieben werden sollen:
	protected abstract String getRequest(); // Einen Request erhalten

	protected abstract boolean processResponse(String response); // Verarbeitet die Antwort

	protected abstract void processRequest(Object... params); // Verabeitet Anfrage

	@Override
	protected void onPreExecute() { // Routine welche vor dem Ausführen aufgerufen wird

		if (startListner != null)
			startListner.onStart(); // Falls startListner != null/besteht

	}

	@Override
	protected void onProgressUpdate(Object... params) { // Verarbeitet ein weiteres Ergebniss
		if (oneItemCompleted != null)
			oneItemCompleted.onCompleted(params);
	}

	/**
	 * Exactly one of the completed or failed listeners fires per run; a null result would throw on
	 * unboxing, so doInBackground must return a non-null Boolean.
	 */
	@Override
	protected void onPostExecute(Boolean result) { // Aufgabe beendet
		if (result) { // erfolgreich
			if (completedListner != null) { // CompleteListner besteht
				completedListner.onCompleted(); // Completed Listner Methoden ausführen
			}
		}
		if (!result) { // fehlgeschlagen
			if (failedListner != null) {
				failedListner.onFailed(response);
			}
		}
	}

	@Override
	// Hintergrunverarbeitung der serverkommunikation
	protected Boolean doInBackground(Object... params) {
		// processRequest comes first because subclasses store the context or credentials there
		// that getRequest and the parsers rely on.
		processRequest(params); // Anfrage prozessieren

		String request=getRequest(); // Anfrage holen
		// Nur die Länge protokollieren, der Inhalt kann Zugangsdaten enthalten
		Log.i("request: ", "length " + (request == null ? 0 : request.length()));
		response = sendRequest(request); // Anfrage senden
		return processResponse(response); // Response prozessieren/lesen
	}

	/**
	 * Returns "" when there is no service context, the request is empty, the status is not 200, or
	 * an I/O error occurs; callers treat "" as failure.
	 */
	protected String sendRequest(String request) { // Sendet Anfrage
		String response = "";
		if (serviceContext == null) { // Falls serviceContext keine Aktuelle ist return ""
			return response;
		} else if (Utility.isNullOrEmpty(request)) // Falls der request null/leer ist
		{
			return response;
		}
		HttpURLConnection connection = null;
		DataOutputStream outputStream = null;
		DataInputStream inputStream = null;

		try {
			connection = (HttpURLConnection) serviceContext.getServerUrl() // Verbindung zur Server-URL öffnen
					.openConnection();
			connection.setRequestProperty("Content-Type", // Content Type Property setzen // Text kodierung
					"text/plain; charset=utf-8");
			connection.setDoInput(true); // Setzt input
			connection.setDoOutput(true); // Setzt output
			connection.setUseCaches(false); // Keine Caches verwenden
			connection.setRequestMethod("POST"); // Setzt Methode

			connection.connect(); // Verbindungsaufbau

			outputStream = new DataOutputStream(
					connection.getOutputStream()); // Setzt outputStream
			// The request is written as UTF-8 bytes, matching the charset in the header.
			outputStream.write(request.getBytes("UTF-8")); // Request wird in den OutputStream geschrieben
			outputStream.flush(); // Flushen und Schließen
			outputStream.close();
			
			//lese antwort
			
			int responseCode = connection.getResponseCode(); // Holt Http Statuscode
			if (responseCode == 200) { // HTTP_OK
				inputStream = new DataInputStream(
						connection.getInputStream()); // Input Aufbauen
				response = AbstractTask.readLine(inputStream); // mittels static Read Funktion die Antwort einlesen
				// Removes every occurrence of the text "null", including inside longer words, so a
				// value such as "nullable" becomes "able".
				if(response!=null)
					response = response.replace("null", ""); // ersetzt alle "null" strings auf der erhaltenen message string aus response
			}

		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Cleanup runs after the catch blocks as well, so the connection is released on both
		// success and failure.
		if (connection != null) { // disconnecten wenn aktiv
			connection.disconnect();
		}
		if (inputStream != null) { // Input schließen wenn aktiv
			try {
				inputStream.close();
			} catch (IOException e) {
				// do nothing
			}
		}
		// Closing again is harmless when the stream was already closed after writing; this covers
		// the case where writing threw first.
		if (outputStream != null) { // OutputStream schließen wenn aktiv
			try {
				outputStream.close();
			} catch (IOException e) {
				// do nothing
			}
		}
		return response;
	}

	/**
	 * Liest den Stream bis zum Ende und gibt den Inhalt als UTF-8 String zurück
	 * @param inputStream
	 * @return
	 * @throws IOException
     */
	public static String readLine(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int ascii = 0;

		while ((ascii = inputStream.read()) >= 0) { // wird solange wiederholt bis das Ende des Streams erreicht ist
			buffer.write(ascii);
		}

		return new String(buffer.toByteArray(), "UTF-8");// Ausgegeben als UTF-8
	}
	

	
	/**
	 * Clears the app's external files folder, directory included, not just pictures.
	 */
	protected void deleteAllPictures() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Android/data/de.evvenix.qds/files";

		File dir = new File(path);
		deleteRecursive(dir);
	}

	/**
	 * Children go first because a directory can only be deleted once it is empty; listFiles can
	 * return null on a read error, which would throw here.
	 */
	protected void deleteRecursive(File fileOrDirectory) { // Löscht rekursiv
		if (fileOrDirectory.isDirectory())
		{
			for (File child : fileOrDirectory.listFiles())
			{
				deleteRecursive(child);
			}
		}

		fileOrDirectory.delete();
	}
}
