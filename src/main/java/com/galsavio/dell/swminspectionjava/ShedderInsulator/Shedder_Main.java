/*
 * Records a shedder check as two yes/no answers plus an optional photo, and passes the result back
 * to the main screen through the session store. Radio changes set the two flags and show or hide
 * the follow-up question and the photo tile. Tapping the tile checks permissions and launches the
 * camera, which writes a full-size shot under swm_ins_new. When the camera returns, the shot is
 * compressed into swm_ins and shown as a thumbnail; when the network is up, a background task
 * posts it and, on a success reply, deletes the local copies the reply names. The pending photo's
 * tag and file name are kept in the session between launching the camera and handling its result,
 * and Submit stores the file name and both flags as one comma-separated value.
 */
package com.galsavio.dell.swminspectionjava.ShedderInsulator;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galsavio.dell.swminspectionjava.MainActivity;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.common.Helper;
import com.galsavio.dell.swminspectionjava.common.SessionManager;
import com.github.kevinsawicki.http.HttpRequest;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the click listener for the submit button and the photo tile, and as the change
 * listener for both radio groups, so each callback switches on view or checked ids.
 */
public class Shedder_Main extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    //region Declarations
MaterialDialog progress;

SessionManager session;

    RadioGroup RG1,RG2;
    TextView Tv2;
    ImageView ImgShedder;
    ImageView ImgWatchman;

    String Select = "0";
    //endregion

    //region  Permissions declarations
    String TAG = "TAG";
    final String[] perms = {Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET};

//endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shedder__main);

        InitViews();
    }

    /**
     * Runs once from onCreate, so the callbacks can rely on session, Tv2, RG2, ImgShedder and
     * progress being set before any listener fires.
     */
    private void InitViews() {

        session = new SessionManager(this);

        Button BtnShedderSubmit = findViewById(R.id.BtnShedderSubmit);
        BtnShedderSubmit.setOnClickListener(this);



        RG1 =findViewById(R.id.RG1);
        RG1.setOnCheckedChangeListener(this);
        RG2 =findViewById(R.id.RG2);
        RG2.setOnCheckedChangeListener(this);

        Tv2 = findViewById(R.id.Tv2);

        ImgShedder = findViewById(R.id.ImgShedder);
        ImgShedder.setOnClickListener(this);

        // One indeterminate, non-cancelable dialog is built here and reused by the upload task,
        // which retitles it before showing it.
        progress = new MaterialDialog.Builder(this).title("Fetching Data").content("...").cancelable(false).progress(true, 0).build();

    }

    //region Permissions

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event (repeat count 0) acts. It closes this screen and starts
        // MainActivity without storing anything, so the answers and photo name are not written to
        // shedder_index.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.BtnShedderSubmit:

                // Saved as file name, available flag, then working flag; for example, division X
                // with random suffix a9k2z gives "Xa9k2zP.jpg,1,0". With no photo, or after a
                // failed capture cleared the name, the first field is empty, as in ",1,1". The
                // value is written whether or not the upload ran or succeeded.
                session.storeVal("shedder_index", file_name + "," + Shedder_Available + "," + Shedder_Working);

                finish();
                Intent intent = new Intent(Shedder_Main.this, MainActivity.class);
                startActivity(intent);
                break;

            case R.id.ImgShedder:
                // When permissions are missing, this tap only opens the request and returns false,
                // so the camera starts on a later tap once all permissions are granted.
                if (methodRequiresPermission(perms, 111)) {
                    CaptureImage(1);
                }
                break;
        }
    }

    /**
     * Returns true only when every listed permission is already held; otherwise it asks for all of
     * them under req_code and returns false without waiting for the answer.
     */
    public boolean methodRequiresPermission(String[] permissionNeeded, int req_code) {

        if (EasyPermissions.hasPermissions(this, permissionNeeded)) return true;
        else {
            Log.d(TAG, "Requesting permissions");
            //we do not have the permission.
            EasyPermissions.requestPermissions(this, "Need these permissions", req_code, permissionNeeded);
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
       // Passes the outcome to EasyPermissions with this activity as the receiver; the check after
       // it only logs and does not start the camera.
       EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            Log.d(TAG, "permissions granted");
    }

    //endregion Permissions

    String Shedder_Available = "1";
    /**
     * Both flags start at 1 and change only through the radio callback below.
     */
    String Shedder_Working = "1";


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Ids from either group arrive here: RB1/RB2 answer the first question and RB3/RB4 the
        // second, so one switch covers both groups.
        switch (checkedId) {
            case R.id.RB1:
                Shedder_Available="1";
                Tv2.setVisibility(View.VISIBLE);
                RG2.setVisibility(View.VISIBLE);
                break;

            case R.id.RB2:
                // Choosing not available hides the second question and the photo tile.
                // Shedder_Working keeps its last value, so a later submit still carries it.
                Shedder_Available="0";
                Tv2.setVisibility(View.GONE);
                RG2.setVisibility(View.GONE);
                ImgShedder.setVisibility(View.GONE);
                break;

            case R.id.RB3:
                Shedder_Working="1";
                // Either working answer reveals the photo tile, so a photo can only be taken after
                // the second question is answered.
                ImgShedder.setVisibility(View.VISIBLE);
                break;

            case R.id.RB4:
                Shedder_Working="0";
                ImgShedder.setVisibility(View.VISIBLE);
                break;
        }
    }

    //region Camera
    private void CaptureImage(int requestCode) {
        // Requires at least 10 MB free on external storage before launching the camera; below
        // that, only a toast is shown and no file name is set.
        if (getAvailableSpaceInMB() >= 10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File photo_folder = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new");
            if (!photo_folder.exists() && !photo_folder.mkdirs())
                Log.d("Report", "Dirs not made");

            // The tag is the session's division value followed by five random characters; for
            // example, division X and a9k2z give tag Xa9k2z and file Xa9k2zP.jpg.
            tag = session.getStrVal("division") + getRandomString(5);

            File photo_file = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new", tag + "P.jpg");
            file_name = tag + "P.jpg";
            Log.d("StartCapture", "File: " + Environment.getExternalStorageDirectory() + "/swm_ins_new" + tag + "P.jpg");
            // The camera app writes the full-size image straight to this file, and the result
            // intent's data is not read.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo_file));
            mUri = Uri.fromFile(photo_file);

            // Stored before launching so that onActivityResult reads the name back from the
            // session, not only from fields.
            session.storeVal("watchman_tag", String.valueOf(tag));
            session.storeVal("watchman_filename", String.valueOf(file_name));
            session.storeVal("watchman_Uri", String.valueOf(mUri));

            startActivityForResult(intent, TAKE_PICTURE);
        } else {
            Toast.makeText(this, "Memory full kindly empty some space", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Has 36 characters, so a five-character suffix has 36^5 = 60,466,176 possible values; a
     * repeat is not checked against existing files.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }

        return sb.toString();
    }

    public static long getAvailableSpaceInMB() {
        final long SIZE_KB = 1024L;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both factors are widened to long before multiplying so large volumes do not overflow
        // int. For example, 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes, which integer
        // division turns into 7812 MB.
        long availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        return availableSpace / SIZE_MB;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator keeps a sibling such as swm_ins_new from counting as inside
        // swm_ins. Canonical paths resolve '..' segments, so a name like '../x' lands outside and
        // fails the test.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    private static final int TAKE_PICTURE = 100;
    private Uri mUri;

    public String tag;
    private String file_name="";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-OK result, whatever the request code, takes the else branch and clears the
        // pending photo from the field and the session.
        if (resultCode == RESULT_OK) {
            if (requestCode == TAKE_PICTURE) {
                try {
                    File photo_folder = new File(Environment.getExternalStorageDirectory() + "/swm_ins/");
                    if (!photo_folder.exists()) {
                        if (photo_folder.mkdirs()) {
                            Log.d("TAG", "Successfully created the parent dir:" + photo_folder.getName());
                        } else {
                            Log.d("TAG", "Failed to create the parent dir:" + photo_folder.getName());
                        }
                    }
                    // Reads back the values CaptureImage stored in the session, which name the
                    // file the camera wrote.
                    file_name = session.getStrVal("watchman_filename");
                    tag = session.getStrVal("watchman_tag");

                    File photo_file = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new", tag + "P.jpg");

                    try {
                        // Re-encodes the camera file as JPEG at quality 75, scaled to fit within
                        // 960x720, into swm_ins under the same file name; the original in
                        // swm_ins_new stays in place.
                        File compressedImageFile = new Compressor(this)
                                .setQuality(75)
                                .setMaxHeight(720)
                                .setMaxWidth(960)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(Environment.getExternalStorageDirectory() + "/swm_ins/")
                                .compressToFile(photo_file, file_name);

                        Log.e("TAG", compressedImageFile.toString());

                        // The thumbnail is decoded from the compressed copy and forced to 120x120
                        // without filtering, so its aspect ratio is not kept.
                        Bitmap imageBitmap = new Compressor(this).compressToBitmap(compressedImageFile);
                        Bitmap  imageBitmapScaled= Bitmap.createScaledBitmap(imageBitmap, 120, 120, false);


                        ImgShedder.setImageBitmap(imageBitmapScaled);
                        ImgShedder.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImgShedder.setVisibility(View.VISIBLE);


                    } catch (Exception e) {
                        Log.d(TAG, e.toString());
                        // No compressed copy: the catch below forgets the photo, so nothing is
                        // uploaded or saved with its name.
                        throw e;
                    }


                    // Without a network the upload is skipped but file_name stays set, so Submit
                    // still records the name of the unsent photo.
                    if (Helper.isNetworkAvailable(this)) {


                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("filename", file_name);
                        params.put("username", session.getStrVal("username"));
                        params.put("uploadFile", "true");
                        Log.d(TAG, "Image upload params :" + params.toString());
                        // Passing 1 makes the task copy file_name when it is constructed, so the
                        // upload keeps that name even if a later capture changes the field.
                        new uploadService(1).execute(params);

                    }

                } catch (NullPointerException e) {
                    // Clearing both the field and the session keys means a later submit stores an
                    // empty file name.
                    file_name = "";
                    session.storeVal("watchman_tag", "");
                    session.storeVal("watchman_filename", "");
                    session.storeVal("watchman_Uri", "");
                    e.printStackTrace();
                } catch (Exception e) {
                    file_name = "";
                    session.storeVal("watchman_tag", "");
                    session.storeVal("watchman_filename", "");
                    session.storeVal("watchman_Uri", "");
                    e.printStackTrace();
                }

            }
            Log.d("ActivityResult", "Result data: " + file_name + ", Image saved to:" + mUri);
        } else {
            file_name = "";
            session.storeVal("watchman_tag", "");
            session.storeVal("watchman_filename", "");
            session.storeVal("watchman_Uri", "");
            mUri = null;
            Toast.makeText(this, "Image Capture Cancelled ", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Runs one upload off the main thread. onPreExecute shows the shared dialog, doInBackground
     * posts the file, and onPostExecute parses the reply and cleans up on the main thread.
     */
    private class uploadService extends AsyncTask<Map, Integer, String> {
        String local_image_name = "";

        public uploadService(int index) {
            if(index == 1) local_image_name = file_name;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }


        @Override
        protected void onPreExecute() {
            progress.setTitle("Uploading Image to Server");
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (progress.isShowing()) progress.dismiss();
            Log.d("TAG", "HTTP Request Result: " + result);

            JSONObject jsonObject;
            try {
                // A request that threw still returns the default failure JSON, so this parse
                // succeeds and nothing else happens. A body that is not JSON, or a reply without a
                // result key, throws and clears the pending photo.
                jsonObject = new JSONObject(result);
                // Only a result of exactly "success" after trimming counts; the server's filename
                // is then kept under the session key image.
                if(jsonObject.getString("result").trim().equals("success")){
                    session.storeVal("image",jsonObject.getString("filename"));
                    Toast.makeText(Shedder_Main.this,"Image Uploaded!", Toast.LENGTH_SHORT).show();
                    String path = Environment.getExternalStorageDirectory() + "/swm_ins/" + jsonObject.getString("filepath");
                    File file = new File(path);
                    File folder = new File(Environment.getExternalStorageDirectory() + "/swm_ins/");
                    // The server-supplied filepath is deleted from each folder only when it
                    // resolves inside that folder and exists. The containment check runs first, so
                    // a path that leaves the folder is never deleted.
                    if (isInsideFolder(folder, file) && file.exists()) {
                        file.delete();
                        Log.d("ImageDeleted", "image deleted.");
                    }
                    String path2 = Environment.getExternalStorageDirectory() + "/swm_ins_new/" + jsonObject.getString("filepath");
                    File file2 = new File(path2);
                    File folder2 = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new/");
                    if (isInsideFolder(folder2, file2) && file2.exists()) {
                        file2.delete();
                        Log.d("2ImageDeleted", "image deleted.");
                    }

                    Log.d("ImageUpload", "image uploaded, calling java.");


                }
            } catch (Exception e) {
                file_name = "";
                session.storeVal("watchman_tag", "");
                session.storeVal("watchman_filename", "");
                session.storeVal("watchman_Uri", "");
                e.printStackTrace();
                Toast.makeText(Shedder_Main.this,e.toString(),Toast.LENGTH_SHORT).show();
            }
        }


        public String postData(Map params) {
            // Starts as a failure reply so that an exception before the body is read still returns
            // parseable JSON.
            String result = "{\"result\":\"failed\"}";
            HttpRequest request;
            try {
                // Points at the compressed copy in swm_ins, not the camera original.
                String image_file = Environment.getExternalStorageDirectory() + "/swm_ins/" + local_image_name;

                request = HttpRequest.post(getResources().getString(R.string.new_image_url));
                request.part("filename", local_image_name);
                request.part("username", session.getStrVal("username"));
                request.part("uploadFile", "true");
                // Sent as a multipart form with three text parts and a file part named image,
                // which carries local_image_name as its file name.
                request.part("image", local_image_name, new File(image_file));
                if (request.ok()) {
                    System.out.println("Status was updated");
                }
                // The body is returned whatever the status; request.ok() only decides whether the
                // console message is printed.
                result = request.body();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    //endregion Camera
}
