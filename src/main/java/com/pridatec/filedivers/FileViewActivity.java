/*
 * Shows the details of one cloud file whose name, path or id, size, source, MIME type, modified
 * date and author arrive as intent extras, and lets the user save it to the external storage root
 * and open or share it. onCreate fixes the local target `file` and its `extension`, using the MIME
 * type for nameless Drive files. The Download link then starts a Dropbox or Drive save task. On
 * success that task sets `isDownload`, calls openFolder, builds the share menu and shows the saved
 * path. For Drive images, a separate task fetches pixel dimensions through the same `mService`
 * field.
 */
package com.pridatec.filedivers;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AppKeyPair;
import com.pridatec.filedivers.commen.MenuActionsLibrary;
import com.pridatec.filedivers.commen.Util;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileViewActivity extends BaseActivity {

	private TextView tvAuthor, tvFileName, tvFileType, tvModefied, tvSize,
			tvDownLoad, tvSavePath, tvDelete,tvFileNameSeco,tvDimension;
	private ImageView ivBack, ivFileType;
	private Button btnOpen;
	/**
	 * fPath holds the "downloadLink" extra: a Dropbox path for getFile, or the Drive file id for
	 * files().get. extension starts as "" so later length checks and toLowerCase work when the
	 * name has no dot.
	 */
	private String fName, fPath, fSize, driveName, fileType,extension="";
	/**
	 * Local save target, read by both save tasks, openFolder and the share intents; onCreate may
	 * replace it with a suffixed name.
	 */
	private File file;
	/**
	 * Gates the Open button; only the save tasks' onPostExecute set it, and only on success.
	 */
	private boolean isDownload = false;
	private AndroidAuthSession sessionDropBox;
	private DropboxAPI<AndroidAuthSession> mDBApi;
	private AppKeyPair appKeys;
	private SharedPreferences preferences;
	private KetanApplication application;
	private FrameLayout frameLayout;
	private MenuActionsLibrary menuActionsLibrary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fileview_activity);

		fName = getIntent().getStringExtra("fileName");
		fPath = getIntent().getStringExtra("downloadLink");
		fSize = getIntent().getStringExtra("fileSize");
		driveName = getIntent().getStringExtra("driveType");
		fileType = getIntent().getStringExtra("fileType");

		application = (KetanApplication) getApplicationContext();
		preferences = application.getSharedPreferences();

		// The session takes the token stored under "accessTokenDropBox", or "" when none is
		// stored; mDBApi is used only by GetDropBoxFileSaveTask.
		appKeys = new AppKeyPair("YOUR_DROPBOX_APP_KEY", "YOUR_DROPBOX_APP_SECRET");
		sessionDropBox = new AndroidAuthSession(appKeys);
		sessionDropBox.setOAuth2AccessToken(preferences.getString(
				"accessTokenDropBox", ""));
		mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);

		tvAuthor = (TextView) findViewById(R.id.fileview_tv_author);
		tvFileName = (TextView) findViewById(R.id.fileview_tv_title);
		tvFileType = (TextView) findViewById(R.id.fileview_tv_fileType);
		tvModefied = (TextView) findViewById(R.id.fileview_tv_modified);
		tvSize = (TextView) findViewById(R.id.fileview_tv_size);
		ivFileType = (ImageView) findViewById(R.id.fileview_iv_fileType);
		tvDownLoad = (TextView) findViewById(R.id.fileview_tv_download);
		tvSavePath = (TextView) findViewById(R.id.fileview_tv_savaPatha);
		btnOpen = (Button) findViewById(R.id.fileview_btn_open);
		ivBack = (ImageView) findViewById(R.id.fileview_iv_back);
		tvDelete = (TextView) findViewById(R.id.fileview_tv_deleteFile);
		tvFileNameSeco= (TextView) findViewById(R.id.fileview_tv_fileName);
		tvDimension= (TextView) findViewById(R.id.fileview_tv_dimension);
		frameLayout = (FrameLayout) findViewById(R.id.fileview_frameLayout);

		// Default target is the file name directly under the external storage root; the MIME
		// mapping below may swap it for a suffixed name.
		file = new File(Environment.getExternalStorageDirectory(), fName);
		// The boolean result is not used; the call matters only because it shows the
		// recoverable-error dialog.
		isGooglePlayServicesAvailable();

		String date="";
		// Any driveType other than "Dropbox" (case-insensitive) takes the Drive path, so the
		// driveType extra must be present.
		if (driveName.equalsIgnoreCase("Dropbox")) {

			// Dropbox dates are reparsed into "yyyy-MM-dd HH:mm:ss"; its size string is shown
			// unchanged.
			date = Util.changeDateFormat("EEE, dd MMM yyyy HH:mm:ss Z",
					"yyyy-MM-dd HH:mm:ss",
					getIntent().getStringExtra("modifedDate"));
			tvSize.setText("Size: " + fSize);
		} else {
			date = getIntent().getStringExtra("modifedDate");
			// The literal string "null" marks a missing Drive size; otherwise the string must
			// parse as a long byte count, e.g. "2048" is formatted by Util, and a non-numeric
			// value throws.
			if (!fSize.equalsIgnoreCase("null")) {
				Log.v("file Size", fSize);
				tvSize.setText("Size: "
						+ Util.convertToStringRepresentation(Long
								.parseLong(fSize)));
			} else {
				tvSize.setText("Size: " + "N/A ");
			}
		}

		tvAuthor.setText("Author: " + getIntent().getStringExtra("author"));
		tvFileName.setText(fName);
		tvFileNameSeco.setText("Name: "+ fName);
		tvModefied.setText("Last modified: " + date);
		// Extension is the text after the last dot: "report.final.pdf" gives "pdf", while "notes"
		// gives dotPos -1 and extension stays "".
		int dotPos = getIntent().getStringExtra("fileName").lastIndexOf('.');
		if (dotPos >= 0)
			extension = getIntent().getStringExtra("fileName").substring(
					dotPos + 1);
		// Only Drive files without an extension are mapped. The first contains() match wins, e.g.
		// type "application/vnd.google-apps.spreadsheet" with name "Budget" gives "xlsx" and
		// target <storage>/Budget.xlsx. Unmatched types keep "" and the unsuffixed file.
		if (!driveName.equalsIgnoreCase("Dropbox") && extension.length()==0) {
			if (fileType.contains("application/vnd.google-apps.document")) {
				extension = "docx"; 
				file = new File(Environment.getExternalStorageDirectory(),fName+".docx");
			} else if (fileType.contains("application/vnd.google-apps.presentation")) {
				extension = "ppt";
				file = new File(Environment.getExternalStorageDirectory(),fName+".ppt");
			} else if (fileType.contains("application/vnd.google-apps.spreadsheet")) {
				extension = "xlsx";
				file = new File(Environment.getExternalStorageDirectory(),fName+".xlsx");
			} else if (fileType.contains("application/pdf")) {
				extension = "pdf";
				file = new File(Environment.getExternalStorageDirectory(),fName+".pdf");
			} else if (fileType.contains("text/html")) {
				extension = "html";
				file = new File(Environment.getExternalStorageDirectory(),fName+".html");
			} else if (fileType.contains("text/plain")) {
				extension = "txt";
				file = new File(Environment.getExternalStorageDirectory(),fName+".txt");
			} else if (fileType.contains("application/rtf")) {
				extension = "rtf";
				file = new File(Environment.getExternalStorageDirectory(),fName+".rtf");
			} else if (fileType.contains("application/vnd.oasis.opendocument.text")) {
				extension = "doc";
				file = new File(Environment.getExternalStorageDirectory(),fName+".doc");
			}else if (fileType.contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
				extension = "docx";
				file = new File(Environment.getExternalStorageDirectory(),fName+".docx");
			} else if (fileType.contains("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
				extension = "xlsx";
				file = new File(Environment.getExternalStorageDirectory(),fName+".xlsx");
			} else if (fileType.contains("application/x-vnd.oasis.opendocument.spreadsheet")) {
				extension = "xlsx";
				file = new File(Environment.getExternalStorageDirectory(),fName+".xlsx");
			} else if (fileType.contains("text/csv")) {
				extension = "csv";
				file = new File(Environment.getExternalStorageDirectory(),fName+".csv");
			} else if (fileType.contains("image/jpeg")) {
				extension = "jpeg";
				file = new File(Environment.getExternalStorageDirectory(),fName+".jpeg");
			}else if (fileType.contains("image/png") || fileType.contains("application/vnd.google-apps.drawing")) {
				extension = "png";
				file = new File(Environment.getExternalStorageDirectory(),fName+".png");
			}else if (fileType.contains("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
				extension = "ppt";
				file = new File(Environment.getExternalStorageDirectory(),fName+".ppt");
			}
		}
		tvFileType.setText("File type: " + extension);
		// The icon is loaded from assets at "Images/<ext>.png". If the asset is missing, the
		// IOException is only logged and the image view keeps its layout content.
		try (InputStream icon = getAssets().open("Images/"+extension.toLowerCase()+".png")) {
			Drawable drawable = Drawable.createFromStream(icon, null);
			ivFileType.setImageDrawable(drawable);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The dimension lookup runs only for Drive files with a size and a jpg, jpeg or png
		// extension; mService is built first because the task reads it.
		if (!driveName.equalsIgnoreCase("Dropbox") && !fSize.equalsIgnoreCase("null")) {
			if(extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("png")){
				mService = new Drive.Builder(
						transport, jsonFactory, credential)
						.setApplicationName(
								getResources().getString(R.string.app_name))
						.build();
 
				new GetFileDimentionTask(this).execute();
			}
		}

		// With no network only a toast is shown; for Drive, mService is rebuilt on every tap from
		// the inherited transport, jsonFactory and credential before the task reads it.
		tvDownLoad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isNetworkAvailable(FileViewActivity.this)) {
					if (driveName.equalsIgnoreCase("Dropbox")) {
						new GetDropBoxFileSaveTask(FileViewActivity.this)
								.execute();
					} else {
						mService = new Drive.Builder(
								transport, jsonFactory, credential)
								.setApplicationName(
										getResources().getString(R.string.app_name))
								.build();
						new GetGoogleFileSaveTask(FileViewActivity.this).execute();
					}
				} else {
					Toast.makeText(FileViewActivity.this,
							getResources().getString(R.string.no_internet),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps do nothing until a save task has succeeded.
				if (isDownload) {
					openFolder();
				}
			}
		});
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Called after a successful save, so both share actions attach the downloaded local file; the
	 * actions are added to frameLayout.
	 */
	private void menuSetUp() {
		menuActionsLibrary = new MenuActionsLibrary();
		menuActionsLibrary.setup(getApplicationContext(), frameLayout);

		// Add promoted actions
		menuActionsLibrary.addItem(getResources().getDrawable(R.drawable.social_w),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionsLibrary.closePromotedActions().start();
						Intent sharingIntent = new Intent();
						sharingIntent.setAction(Intent.ACTION_SEND);
					    // The share type is the MIME type passed in the intent extras, not one
					    // derived from the extension.
					    sharingIntent.setType(fileType);
					    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					    startActivity(sharingIntent);
					}
				});
		menuActionsLibrary.addItem(getResources().getDrawable(R.drawable.mail1),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						menuActionsLibrary.closePromotedActions().start();
						// Mail share sends the file as an attachment with empty recipient, subject
						// and body, through a chooser.
						Intent sharingIntent = new Intent(Intent.ACTION_SEND);
						sharingIntent.setType("plain/text");
						sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {""});
						sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "");
						sharingIntent.putExtra(Intent.EXTRA_TEXT, "");
						sharingIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(file));
						startActivity(Intent.createChooser(sharingIntent,
								"Send mail..."));
					}
				});

		// Set the main action (plus button)
		menuActionsLibrary.addMainItem(getResources().getDrawable(R.drawable.plus));
	}
	/* Open the downloaded file with a viewer matching its extension */
	public void openFolder() {
		Log.d("path", file.toString());
		if (extension.equalsIgnoreCase("txt")
				|| extension.equalsIgnoreCase("sh")
				|| extension.equalsIgnoreCase("xml")
				|| extension.equalsIgnoreCase("xhtml")
				|| extension.equalsIgnoreCase("html")
				|| extension.equalsIgnoreCase("htm")
				|| extension.equalsIgnoreCase("vb")
				|| extension.equalsIgnoreCase("sql")
				|| extension.equalsIgnoreCase("scss")
				|| extension.equalsIgnoreCase("sass")
				|| extension.equalsIgnoreCase("rb")
				|| extension.equalsIgnoreCase("py")
				|| extension.equalsIgnoreCase("php")
				|| extension.equalsIgnoreCase("less")
				|| extension.equalsIgnoreCase("java")
				|| extension.equalsIgnoreCase("js")
				|| extension.equalsIgnoreCase("diff")
				|| extension.equalsIgnoreCase("css")
				|| extension.equalsIgnoreCase("cpp")
				|| extension.equalsIgnoreCase("coffee")
				|| extension.equalsIgnoreCase("c")
				|| extension.equalsIgnoreCase("md")
				|| extension.equalsIgnoreCase("mkdn")
				|| extension.equalsIgnoreCase("mdown")
				|| extension.equalsIgnoreCase("markdown")
				|| extension.equalsIgnoreCase("cfg")
				|| extension.equalsIgnoreCase("csv")
				|| extension.equalsIgnoreCase("conf")
				|| extension.equalsIgnoreCase("rc")) {
			// Text file
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "text/*");
			startActivity(intent);
		} else if (extension.equalsIgnoreCase("doc")
				|| extension.equalsIgnoreCase("docx")
				|| extension.equalsIgnoreCase("ppt")
				|| extension.equalsIgnoreCase("pptx")
				|| extension.equalsIgnoreCase("pps")
				|| extension.equalsIgnoreCase("rtf")
				|| extension.equalsIgnoreCase("ppsx")
				|| extension.equalsIgnoreCase("pdf")
				|| extension.equalsIgnoreCase("apk")) {
			// app file
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/*");
			startActivity(intent);
		} else if (extension.equalsIgnoreCase("jpg")
				|| extension.equalsIgnoreCase("jpeg")
				|| extension.equalsIgnoreCase("png")
				|| extension.equalsIgnoreCase("tiff")
				|| extension.equalsIgnoreCase("tif")
				|| extension.equalsIgnoreCase("gif")
				|| extension.equalsIgnoreCase("bmp")
				|| extension.equalsIgnoreCase("ai")
				|| extension.equalsIgnoreCase("eps")
				|| extension.equalsIgnoreCase("svg")
				|| extension.equalsIgnoreCase("psd")) {
			// image or vector
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			startActivity(intent);
		} else if (extension.equalsIgnoreCase("3gp")
				|| extension.equalsIgnoreCase("3gpp")
				|| extension.equalsIgnoreCase("3gpp2")
				|| extension.equalsIgnoreCase("avi")
				|| extension.equalsIgnoreCase("mov")
				|| extension.equalsIgnoreCase("mp4")
				|| extension.equalsIgnoreCase("wmv")
				|| extension.equalsIgnoreCase("m4v")
				|| extension.equalsIgnoreCase("mpg")
				|| extension.equalsIgnoreCase("mkv")
				|| extension.equalsIgnoreCase("mpeg")
				|| extension.equalsIgnoreCase("vob")
				|| extension.equalsIgnoreCase("flv")
				|| extension.equalsIgnoreCase("mts")
				|| extension.equalsIgnoreCase("m2t")
				|| extension.equalsIgnoreCase("ts")
				|| extension.equalsIgnoreCase("dv")
				|| extension.equalsIgnoreCase("x-msvideo")
				|| extension.equalsIgnoreCase("x-ms-wmv")) {
			// Video formate
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "video/*");
			startActivity(intent);
		} else if (extension.equalsIgnoreCase("mpeg4")
				|| extension.equalsIgnoreCase("aac")
				|| extension.equalsIgnoreCase("wav")
				|| extension.equalsIgnoreCase("ogg")
				|| extension.equalsIgnoreCase("midi")
				|| extension.equalsIgnoreCase("x-ms-wma")
				|| extension.equalsIgnoreCase("aif")
				|| extension.equalsIgnoreCase("aifc")
				|| extension.equalsIgnoreCase("aifff")
				|| extension.equalsIgnoreCase("mp3")) {
			// Sound formate
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "audio/*");
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/*");
			startActivity(intent);
		}
	}

	private boolean isGooglePlayServicesAvailable() {
		// Returns true only on SUCCESS; a user-recoverable error also shows the fix dialog, while
		// other errors just return false.
		final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
			showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
			return false;
		} else if (connectionStatusCode != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	public void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) {
		// Posted with runOnUiThread so the dialog can be requested from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// REQUEST_GOOGLE_PLAY_SERVICES routes the dialog's result back to onActivityResult.
				Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,FileViewActivity.this,REQUEST_GOOGLE_PLAY_SERVICES);
				dialog.show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_GOOGLE_PLAY_SERVICES without OK re-checks, which can show the dialog again;
		// REQUEST_AUTHORIZATION without OK reopens the account picker.
		switch (requestCode) {
		case REQUEST_GOOGLE_PLAY_SERVICES:
			if (resultCode != Activity.RESULT_OK) {
				isGooglePlayServicesAvailable();
			}
			break;
		case REQUEST_AUTHORIZATION:
			if (resultCode != Activity.RESULT_OK) {
				chooseAccount();
			}
			break;
		case REQUEST_ACCOUNT_PICKER:
			// A picked account goes to the credential and is persisted under "googleLogin"; commit
			// writes synchronously on the UI thread.
			if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					credential.setSelectedAccountName(accountName);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("googleLogin", accountName);
					editor.commit();
				}
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Account unspecified.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void chooseAccount() {
		// The chosen account comes back through onActivityResult as REQUEST_ACCOUNT_PICKER.
		startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
	}

	private static boolean isInsideStorage(File target) {
		// Canonical paths resolve ".." and symlinks before the prefix test, so a name like "../x"
		// resolves outside and returns false. Appending the separator stops a sibling such as
		// "<root>x" from matching "<root>", and the root itself also fails. An IOException counts
		// as outside.
		try {
			String base = Environment.getExternalStorageDirectory().getCanonicalPath();
			return target.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static InputStream downloadFile(Drive service, com.google.api.services.drive.model.File file) {
		InputStream inputStream = null;
		// A non-empty download URL only selects the branch; the content is fetched by id.
		// Otherwise an export link is used: the image/png link for drawings, else the first value
		// the map iterates. A null return means neither branch applied or an IOException occurred,
		// and the caller must close a non-null stream.
		if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
			try {
				inputStream = service.files().get(file.getId()).executeMediaAsInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (file.getExportLinks() != null && !file.getExportLinks().isEmpty()) {
			try {
				Log.v("new down url", file.getExportLinks() + file.getMimeType());
				String newUrl = "";
				if(file.getMimeType().equalsIgnoreCase("application/vnd.google-apps.drawing")){
					// For drawings the PNG export link is taken.
					newUrl = file.getExportLinks().get("image/png");
				}else{					
					// Takes the first export link.
					newUrl = file.getExportLinks().values().iterator().next();
				}
				Log.v("new down url",newUrl);
				HttpResponse resp = service.getRequestFactory()
						.buildGetRequest(new GenericUrl(newUrl)).execute();
				inputStream = resp.getContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return inputStream;
	}

	public class GetDropBoxFileSaveTask extends
			AsyncTask<String, String, Integer> {
		private Activity mActivity;
		private ProgressDialog mDialog = null;

		public GetDropBoxFileSaveTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Back cancels the dialog, and the listener then calls cancel(true), which interrupts
			// doInBackground and runs onCancelled instead of onPostExecute; touches outside are
			// ignored.
			mDialog = ProgressDialog.show(mActivity, null, "Please Wait..",true, true);
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Download the Dropbox file to local storage
			Integer result = 0;
			// Writes outside external storage are refused, and the 0 shows the failure toast.
			if (!isInsideStorage(file)) {
				return result;
			}
			// Opening the stream creates or truncates the target; getFile with a null revision
			// streams the latest content at fPath into it. Closing before result = 1 means a
			// failed close reports 0; the second close from try-with-resources has no further
			// effect on a FileOutputStream.
			try (FileOutputStream outputStream = new FileOutputStream(file)) {
				DropboxAPI.DropboxFileInfo info = mDBApi.getFile(fPath, null,outputStream, null);
				Log.v("DbExampleLog", "The file's rev is: "+ info.getMetadata().rev);
				outputStream.close();
				result = 1;
			} catch (FileNotFoundException | DropboxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			// On success the viewer opens at once, the share menu is built, Download is swapped
			// for the saved path and the size read from disk, and Open becomes visible.
			if (result == 1) {
				isDownload = true;
				openFolder();
				menuSetUp();
				tvDownLoad.setVisibility(View.GONE);
				tvSavePath.setVisibility(View.VISIBLE);
				tvSavePath.setText("Save file : " + file.getAbsolutePath()
						+ "\nSize : "
						+ Util.convertToStringRepresentation(file.length()));
				btnOpen.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(mActivity,"Downloading failed please try again.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	public class GetFileDimentionTask extends
			AsyncTask<String, String, Integer> {
		private Activity mActivity;
		private ProgressDialog mDialog = null;
		private int w=0,h=0;
		public GetFileDimentionTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			// This dialog has no cancel listener, so back only dismisses it; the lookup keeps
			// running and onPostExecute still runs.
			mDialog = ProgressDialog.show(mActivity, null, "Please Wait..",true, true);
			mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mDialog.setCanceledOnTouchOutside(false);			 
		}
 
		@Override
		protected Integer doInBackground(String... params) {

			try {
				// Here fPath is used as the Drive file id.
				com.google.api.services.drive.model.File file = mService.files().get(fPath).execute();
				// Without image metadata or its width, w and h stay 0 and no dimensions are shown.
				if(file.getImageMediaMetadata()!=null && file.getImageMediaMetadata().getWidth()!=null){
					w= file.getImageMediaMetadata().getWidth();
					h = file.getImageMediaMetadata().getHeight();
				}	
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss(); 
			// Both values must be non-zero, e.g. 1920 and 1080 give "Dimensions: 1920 x 1080px".
			if(w!=0 && h!=0){
				tvDimension.setText("Dimensions: "+w+" x "+h+"px");				
				tvDimension.setVisibility(View.VISIBLE);
				Log.v("getDimetion ", "w : "+w+" h : "+h); 
			}
		}
	}
	/* Get file from goggle drive and save it */
	public class GetGoogleFileSaveTask extends
			AsyncTask<String, String, Integer> {
		private Activity mActivity;
		private ProgressDialog mDialog = null;

		public GetGoogleFileSaveTask(Activity activity) {
			mActivity = activity;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mDialog = ProgressDialog.show(mActivity, null, "Please Wait..",
					true, true);
			mDialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			mDialog.setCanceledOnTouchOutside(false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
		}

		@Override
		protected Integer doInBackground(String... params) {

			if (!isInsideStorage(file)) {
				return 0;
			}
			try {
				// Metadata is fetched first because downloadFile needs its URL, export links and
				// MIME type to choose between a direct and an export stream.
				com.google.api.services.drive.model.File driveFile = mService
						.files().get(fPath).execute();
				Log.v("file download url", driveFile.getDownloadUrl() + " link");
				Log.v("file alternate url", driveFile.getExportLinks() + "");
				Log.v("file id", driveFile.getId());

				InputStream is = downloadFile(mService, driveFile);
				if (is == null)
					return 0;

				// The inner finally closes os even when copying fails, and the outer finally
				// closes is on every path, including both returns. A FileOutputStream constructor
				// failure reaches the outer IOException catch and returns 0.
				try {
					OutputStream os = new FileOutputStream(file);
					try {
						try {
							byte buffer[] = new byte[4096];
							int len;
							// Copies in 4096-byte chunks until read returns -1, e.g. a 10000-byte
							// file is written as 4096, 4096 and 1808 bytes.
							while ((len = is.read(buffer)) != -1) {
								os.write(buffer, 0, len);
							}
							os.flush();
						} finally {
							os.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						return 0;
					}
				} finally {
					is.close();
				}
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			// Same success handling as the Dropbox task: mark downloaded, open, build the menu,
			// show the path and size from disk, reveal Open.
			if (result == 1) {
				isDownload = true;
				openFolder();
				menuSetUp();
				tvDownLoad.setVisibility(View.GONE);
				tvSavePath.setVisibility(View.VISIBLE);
				tvSavePath.setText("Save file : " + file.getAbsolutePath()
						+ "\nSize : "
						+ Util.convertToStringRepresentation(file.length()));
				btnOpen.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(mActivity,
						"Downloading failed please try again.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
