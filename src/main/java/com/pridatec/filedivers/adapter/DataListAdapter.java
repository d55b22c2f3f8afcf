/*
 * Turns a list of Dropbox and Google Drive entries into clickable rows that show a name, drive,
 * modified date and a type icon. The caller must hand in the list with setValu before the list
 * view asks for rows, since getCount and getView read it directly. Each row stores its position as
 * its view id, and the click handler uses that id to pick the entry and choose what to do. Dropbox
 * folders are listed through ListDropboxFiles with a session built from the stored token, Google
 * folders go back to FileListActivity, and supported files open FileViewActivity.
 */
package com.pridatec.filedivers.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;
import com.pridatec.filedivers.FileListActivity;
import com.pridatec.filedivers.FileViewActivity;
import com.pridatec.filedivers.KetanApplication;
import com.pridatec.filedivers.R;
import com.pridatec.filedivers.commen.ListDropboxFiles;
import com.pridatec.filedivers.commen.Util;
import com.pridatec.filedivers.model.ListDataModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Adapter whose clicks need network and, for Google folders or unsupported types, need the host
 * activity to be a FileListActivity.
 */
public class DataListAdapter extends BaseAdapter {
	private Activity mActivity;
	private ArrayList<ListDataModel> fileList;
	private LayoutInflater inflater;

	private KetanApplication application;
	private SharedPreferences preferences;
	// ------------------ For Drop box -----------------------
	final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	private DropboxAPI<AndroidAuthSession> mDBApi;
	private AndroidAuthSession sessionDropBox;
	private AppKeyPair appKeys;

	public DataListAdapter(Activity activity) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		application = (KetanApplication) mActivity.getApplicationContext();
		preferences = application.getSharedPreferences();
		// Builds its own Dropbox session and loads the token SettingActivity saves under
		// "accessTokenDropBox", so folder listings run as the linked account.
		appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
		sessionDropBox = new AndroidAuthSession(appKeys);
		sessionDropBox.setOAuth2AccessToken(preferences.getString(
				"accessTokenDropBox", ""));
		mDBApi = new DropboxAPI<AndroidAuthSession>(sessionDropBox);
	}

	public int getCount() {
		// Reads the list given to setValu; there is no null check here.
		return fileList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the model entry.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not used.
		View row = inflater.inflate(R.layout.list_row, null);
		TextView tvFileName = (TextView) row.findViewById(R.id.list_roW_tv_name);
		TextView tvDriveName = (TextView) row.findViewById(R.id.list_roW_tv_driveName);

		TextView tvModefiedDate = (TextView) row.findViewById(R.id.list_roW_tv_modified);
		ImageView ivFileType = (ImageView) row.findViewById(R.id.list_row_iv_typeImage);

		tvFileName.setText(fileList.get(position).getFileName());
		tvDriveName.setText(fileList.get(position).getSetDrive());
		String date = "";
		// Only Dropbox dates are converted, from the pattern "EEE, dd MMM yyyy HH:mm:ss Z" to
		// "yyyy-MM-dd HH:mm:ss"; Google Drive dates are shown as stored.
		if(fileList.get(position).getSetDrive().equalsIgnoreCase("Dropbox")){
			date = Util.changeDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", "yyyy-MM-dd HH:mm:ss", fileList.get(position).getFileModifedDate());
		}else{
			date = fileList.get(position).getFileModifedDate();
		}
		tvModefiedDate.setText("Last modified " + date);
		// -----------------
		String ext = "";
		// The extension is the text after the last dot, so "report.final.PDF" gives "PDF", which
		// is lowercased when the icon path is built; a name with no dot leaves it empty.
		int i = fileList.get(position).getFileName().lastIndexOf('.');

		if (i >= 0) {
			ext = fileList.get(position).getFileName().substring(i + 1);
		}
		// For Google Drive entries, the MIME type overrides the name's extension, and the first
		// matching type in this chain wins; for example, a Google Docs document gets "docx". If no
		// type matches, the extension taken from the name stays.
		if (!fileList.get(position).getSetDrive().equalsIgnoreCase("Dropbox")) {
			if (fileList.get(position).getFileType().contains(
					"application/vnd.google-apps.document")) {
				ext = "docx";
			} else if (fileList.get(position).getFileType().contains(
					"application/vnd.google-apps.presentation")) {
				ext = "ppt";
			} else if (fileList.get(position).getFileType().contains(
					"application/vnd.google-apps.spreadsheet")) {
				ext = "xlsx";
			} else if (fileList.get(position).getFileType().contains(
					"application/pdf")) {
				ext = "pdf";
			} else if (fileList.get(position).getFileType()
					.contains("text/html")) {
				ext = "html";
			} else if (fileList.get(position).getFileType().contains(
					"text/plain")) {
				ext = "txt";
			} else if (fileList.get(position).getFileType().contains(
					"application/rtf")) {
				ext = "rtf";
			} else if (fileList.get(position).getFileType().contains(
					"application/vnd.oasis.opendocument.text")) {
				ext = "doc";
			} else if (fileList
					.get(position)
					.getFileType()
					.contains(
							"application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
				ext = "docx";
			} else if (fileList
					.get(position)
					.getFileType()
					.contains(
							"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
				ext = "xlsx";
			} else if (fileList
					.get(position)
					.getFileType()
					.contains(
							"application/x-vnd.oasis.opendocument.spreadsheet")) {
				ext = "xlsx";
			} else if (fileList.get(position).getFileType().contains("text/csv")) {
				ext = "csv";
			} else if (fileList.get(position).getFileType()
					.contains("image/jpeg")) {
				ext = "jpeg";
			} else if (fileList.get(position).getFileType()
					.contains("image/png")
					|| fileList.get(position)
							.getFileType()
							.contains(
									"application/vnd.google-apps.drawing")) {
				ext = "png";
			} else if (fileList
					.get(position)
					.getFileType()
					.contains(
							"application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
				ext = "ppt";
			}
		}
		try {
			InputStream ims;
			// A non-empty extension picks "Images/<ext>.png"; otherwise a Dropbox entry or a
			// Google folder gets the folder icon and anything else gets the unknown icon.
			if (ext.trim().length() > 0) {
				ims = mActivity.getAssets().open("Images/" + ext.toLowerCase() + ".png");
			} else if (fileList.get(position).getSetDrive().equalsIgnoreCase("Dropbox")) {
				ims = mActivity.getAssets().open("Images/folder.png");
			} else if (fileList.get(position).getFileType().contains("application/vnd.google-apps.folder")) {
				ims = mActivity.getAssets().open("Images/folder.png");
			} else {
				ims = mActivity.getAssets().open("Images/unknown.png");
			}
			// load image as Drawable
			Drawable d = Drawable.createFromStream(ims, null);
			// set image to ImageView

			ivFileType.setImageDrawable(d);
			ims.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		// ---------------------------------

		row.setId(position);
		// The listener reads the entry through v.getId(), which was set to the row position just
		// above.
		row.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(Util.isNetworkAvailable(mActivity)){
					// A name without a dot counts as a Dropbox folder; its path plus "/" is listed
					// by ListDropboxFiles.
					if (!fileList.get(v.getId()).getFileName().contains(".") && fileList.get(v.getId()).getSetDrive().equalsIgnoreCase("Dropbox") && Util.isNetworkAvailable(mActivity)) {
						new ListDropboxFiles(mActivity, mDBApi, fileList.get(v.getId()).getFilePath() + "/").execute();
					} else if (fileList.get(v.getId()).getFileName().contains(".") && fileList.get(v.getId()).getSetDrive().equalsIgnoreCase("Dropbox") && Util.isNetworkAvailable(mActivity)) {
						// A Dropbox file opens the viewer with the same extras as callFileView,
						// except the author, which is always " N/A".
						Intent intent = new Intent(mActivity, FileViewActivity.class);
						intent.putExtra("fileName", fileList.get(v.getId()).getFileName());
						intent.putExtra("fileSize", fileList.get(v.getId()).getFileSize());
						intent.putExtra("modifedDate", fileList.get(v.getId()).getFileModifedDate());
						intent.putExtra("downloadLink", fileList.get(v.getId()).getFilePath());
						intent.putExtra("driveType", fileList.get(v.getId()).getSetDrive());
						intent.putExtra("fileType", fileList.get(v.getId()).getFileType());
						intent.putExtra("author", " N/A");
						mActivity.startActivity(intent);
					} else if (fileList.get(v.getId()).getFileName().contains(".") && fileList.get(v.getId()).getSetDrive().equalsIgnoreCase("Google Drive") && Util.isNetworkAvailable(mActivity)) {
						callFileView(v.getId());
					} else if (!fileList.get(v.getId()).getFileName().contains(".") && fileList.get(v.getId()).getSetDrive().equalsIgnoreCase("Google Drive") && Util.isNetworkAvailable(mActivity)) {
						// A Google Drive entry without a dot is chosen by MIME type: folders open
						// in FileListActivity, types from the supported set open in the viewer,
						// and anything else shows an alert.
						if(fileList.get(v.getId()).getFileType().contains("application/vnd.google-apps.folder")){
							((FileListActivity) mActivity).callChaiedList(fileList.get(v.getId()).getFilePath());
							
						}else if(fileList.get(v.getId()).getFileType().contains("application/vnd.google-apps.document")
								|| fileList.get(v.getId()).getFileType().contains("application/vnd.google-apps.presentation")
								|| fileList.get(v.getId()).getFileType().contains("application/vnd.google-apps.spreadsheet")
								|| fileList.get(v.getId()).getFileType().contains("application/pdf")
								|| fileList.get(v.getId()).getFileType().contains("text/html")
								|| fileList.get(v.getId()).getFileType().contains("text/plain")
								|| fileList.get(v.getId()).getFileType().contains("application/rtf")
								|| fileList.get(v.getId()).getFileType().contains("application/vnd.oasis.opendocument.text")
								|| fileList.get(v.getId()).getFileType().contains("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
								|| fileList.get(v.getId()).getFileType().contains("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
								|| fileList.get(v.getId()).getFileType().contains("application/x-vnd.oasis.opendocument.spreadsheet")
								|| fileList.get(v.getId()).getFileType().contains("text/csv")
								|| fileList.get(v.getId()).getFileType().contains("image/jpeg") || fileList.get(v.getId()).getFileType().contains("image/png")
								|| fileList.get(position).getFileType().contains("application/vnd.google-apps.drawing")
								|| fileList.get(v.getId()).getFileType().contains("application/vnd.openxmlformats-officedocument.presentationml.presentation")){
							callFileView(v.getId());
						}else{
							((FileListActivity) mActivity).alertDialogSet("App dosent't support this file type.", false);
						}
					}
				}else{
					// Without network nothing opens, and the user gets the no-internet message.
					Toast.makeText(mActivity, mActivity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
				}
			}
		});
		return row;
	}

	public void setValu(ArrayList<ListDataModel> fileList) {
		// Replaces the backing list; the adapter holds the caller's list object as given.
		this.fileList = fileList;
	}

	private void callFileView(int id) {
		// Copies the entry's fields, including its author, into extras for FileViewActivity; the
		// download link extra carries the entry's file path.
		Intent intent = new Intent(mActivity, FileViewActivity.class);
		intent.putExtra("fileName", fileList.get(id).getFileName());
		intent.putExtra("fileSize", fileList.get(id).getFileSize());
		intent.putExtra("modifedDate", fileList.get(id).getFileModifedDate());
		intent.putExtra("downloadLink", fileList.get(id).getFilePath());
		intent.putExtra("driveType", fileList.get(id).getSetDrive());
		intent.putExtra("author", fileList.get(id).getFileAuthor());
		intent.putExtra("fileType", fileList.get(id).getFileType());
		mActivity.startActivity(intent);
	}

}
