/*
 * Records whether a watchman is present and, when the answer is yes, requires a photo before
 * submit. Choosing yes reveals the image view. Tapping it checks permissions, then CaptureImage
 * names a file from the session division plus a random suffix, saves tag, file name and Uri to the
 * session, and launches the camera. onActivityResult reads those values back, compresses the shot
 * into swm_ins, shows a thumbnail and, when the network is up, starts uploadService. A successful
 * upload deletes both local copies. Any failure clears file_name and the session photo keys, so
 * submit then demands a new photo.
 */
package com.galsavio.dell.swminspectionjava.Watchman;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class Watchman_Main extends AppCompatActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    /**
     * Starts at "0" (no), which matches the image view being hidden in InitViews.
     */
    String Select= "0";
    String TAG = "TAG";
    MaterialDialog progress;
    /**
     * Every entry must already be granted before the camera is launched.
     */
    final String[] perms = {Manifest.permission.INTERNET,Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE,Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.INTERNET};
    ImageView ImgWatchman;
    /**
     * Name of the captured photo; an empty string means there is no photo, and submit rejects it
     * when the answer is yes.
     */
    private String file_name ="";
    SessionManager session ;
    /**
     * A 36-character alphabet used for the random suffix of photo names.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";
    private Uri mUri;
    /**
     * Request code that onActivityResult uses to recognise the camera result.
     */
    private static final int TAKE_PICTURE = 100;
    /**
     * Division value from the session plus a 5-character random suffix; the photo file is this tag
     * followed by "P.jpg".
     */
    public String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchman__main);
        InitViews();
    }

    private void InitViews() {
        session = new SessionManager(this);
        findViewById(R.id.BtnWatchManSubmit).setOnClickListener(this);
        ((RadioGroup)findViewById(R.id.radioGroup)).setOnCheckedChangeListener(this);
        ImgWatchman = findViewById(R.id.ImgWatchman);
        ImgWatchman.setOnClickListener(this);
        ImgWatchman.setVisibility(View.GONE);
        // Built once and reused; uploadService changes its title and shows it while the upload
        // runs.
        progress = new MaterialDialog.Builder(this)
                .title("Fetching Data")
                .content("...")
                .cancelable(false)
                .progress(true, 0)
                .build();
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finish();
            startActivity(new Intent(this,MainActivity.class));
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.BtnWatchManSubmit:
                if(Select.equalsIgnoreCase("1")){
                    // Submit with yes requires a photo name that is neither empty nor the text
                    // "na".
                    if(file_name.equalsIgnoreCase("") || file_name.equalsIgnoreCase(null) || file_name.equalsIgnoreCase("na")){
                        Toast.makeText(this, "గ్రీన్ గార్డ్ ఫోటో  తీయవలెను  ", Toast.LENGTH_SHORT).show();
                    }else {
                        session.storeVal("watchman_index", Select);
                        session.storeVal("watchman_image", file_name);
                        this.finish();
                        startActivity(new Intent(this, MainActivity.class));
                    }
                }else{
                    // When the answer is no, any photo name stored earlier is overwritten with an
                    // empty string.
                    session.storeVal("watchman_index", Select);
                    session.storeVal("watchman_image", "");
                    this.finish();
                    startActivity(new Intent(this, MainActivity.class));
                }
                break;
            case R.id.ImgWatchman:
                // Captures only if all permissions are already held; otherwise the system prompt
                // is shown and the user must tap the image again after granting.
                if (methodRequiresPermission(perms,111)) {
                    CaptureImage(1);
                }
                break;
        }
    }
    /**
     * Returns true only when every permission in the array is held; otherwise it starts a request
     * with the given code and returns false.
     */
    public boolean methodRequiresPermission(String[] perms, int req) {
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            return true;
        } else {
            // Do not have permissions, request them now
            Log.d(TAG, "Requesting permissions");
            EasyPermissions.requestPermissions(this, "Need these permissions", req, perms);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions; this method only logs and never starts a capture.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG,"permissions granted");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.RadioBtnYes:
                Select = "1";
                ImgWatchman.setVisibility(View.VISIBLE);
                break;
            case R.id.RadioBtnNo:
                Select = "0";
                ImgWatchman.setVisibility(View.GONE);
                break;
        }
    }

    private void CaptureImage(int count){
        // At least 10 MB must be free on external storage; otherwise a toast is shown and the
        // camera is not opened.
        if(getAvailableSpaceInMB() >=10) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Allow passing a file:// URI to the camera app
                try {
                    // Called through reflection because the method is not part of the public SDK;
                    // a failure is only printed, and the capture still goes ahead.
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Environment.getExternalStorageDirectory()+ "/swm_ins_new");
            if (!file.exists()) {
                // A failure to create the folder is only logged, and the camera is still launched
                // with a path inside it.
                if (!file.mkdirs()) {
                    Log.d("Report", "Dirs not made");
                }
            }
            // For example, division "D1" and suffix "k3x9a" give the tag "D1k3x9a" and the file
            // "D1k3x9aP.jpg" in swm_ins_new.
            tag = session.getStrVal("division") + getRandomString(5);
            File image = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new", tag + "P.jpg");
            file_name = tag + "P.jpg";
            Log.d("StartCapture", "File: " + Environment.getExternalStorageDirectory() + "/swm_ins_new" + tag +"P.jpg");
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
            mUri = Uri.fromFile(image);
            // Saved to the session because onActivityResult reads them from there, so they survive
            // if this activity is recreated while the camera app is in front.
            session.storeVal("watchman_tag",String.valueOf(tag));
            session.storeVal("watchman_filename",String.valueOf(file_name));
            session.storeVal("watchman_Uri",String.valueOf(mUri));
            startActivityForResult(cameraIntent, TAKE_PICTURE);
        }else{
            Toast.makeText(this, "Memory full kindly empty some space", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Each character is drawn uniformly from ALLOWED_CHARACTERS, using a new Random on every call.
     */
    public static String getRandomString(int sizeOfRandomString) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }
    /**
     * Canonical paths resolve ".." and links, and the trailing separator stops a sibling folder
     * matching by prefix: "…/swm_ins_new/x" does not start with "…/swm_ins/".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
    /**
     * Multiplies blocks by block size as longs to avoid int overflow, then divides by 1,048,576
     * and truncates. For example, 5,000 blocks of 4,096 bytes is 20,480,000 bytes, which gives 19
     * MB.
     */
    public static long getAvailableSpaceInMB() {
        final long SIZE_KB = 1024L;
        final long SIZE_MB = SIZE_KB * SIZE_KB;
        long availableSpace;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        availableSpace = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        availableSpace = availableSpace / SIZE_MB;
        return availableSpace;
    }
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // Any result other than OK goes to the branch at the end, which clears all photo state.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TAKE_PICTURE) {
                try {
                    // Destination for the compressed copy; the raw shot stays in swm_ins_new.
                    File folderpath = new File(Environment.getExternalStorageDirectory() + "/swm_ins/");
                    if (!folderpath.exists()) {
                        if (folderpath.mkdirs()) {
                            Log.d(TAG, "Successfully created the parent dir:" + folderpath.getName());
                        } else {
                            Log.d(TAG, "Failed to create the parent dir:" + folderpath.getName());
                        }
                    }
                    // Name and tag are read back from the session rather than from fields,
                    // matching what CaptureImage saved.
                    file_name=session.getStrVal("watchman_filename");
                    tag = session.getStrVal("watchman_tag");
                    File imgFile1 = new File(Environment.getExternalStorageDirectory() + "/swm_ins_new", tag + "P.jpg");
                    try {
                        // Writes a JPEG of at most 960×720 pixels at quality 75 into swm_ins under
                        // the same file name, and postData later uploads this copy.
                        File compressed = new Compressor(this)
                                .setQuality(75)
                                .setMaxHeight(720)
                                .setMaxWidth(960)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .setDestinationDirectoryPath(Environment.getExternalStorageDirectory() + "/swm_ins/")
                                .compressToFile(imgFile1, file_name);
                        Log.e("TAG", compressed.toString());
                        // The compressed file is decoded again and squashed to a 120×120 thumbnail
                        // for the image view.
                        Bitmap bmpCompress_1 = new Compressor(Watchman_Main.this).compressToBitmap(compressed);
                        ImgWatchman.setImageBitmap(Bitmap.createScaledBitmap(bmpCompress_1, 120, 120, false));
                        ImgWatchman.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImgWatchman.setVisibility(View.VISIBLE);
                    }catch (Exception e) {
                        Log.d(TAG,e.toString());
                        // No compressed copy: the catch below forgets the photo, so nothing is
                        // uploaded or saved with its name.
                        throw e;
                    }
                    // Without a network connection nothing is uploaded; the compressed file and
                    // file_name are kept, so submit still accepts the photo.
                    if (Helper.isNetworkAvailable(this)) {
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("filename", file_name);
                        params.put("username", session.getStrVal("username"));
                        params.put("uploadFile", "true");
                        Log.d(TAG, "Image upload params :" + params.toString());
                        // Argument 1 makes the task copy the current file_name into
                        // local_image_name.
                        new uploadService(1).execute(params);
                    }
                } catch (NullPointerException e) {
                    file_name="";
                    session.storeVal("watchman_tag","");
                    session.storeVal("watchman_filename","");
                    session.storeVal("watchman_Uri","");
                    e.printStackTrace();
                } catch (Exception e) {
                    file_name="";
                    session.storeVal("watchman_tag","");
                    session.storeVal("watchman_filename","");
                    session.storeVal("watchman_Uri","");
                    e.printStackTrace();
                }
            }
            // Logged for every OK result, including when the handlers above have just cleared
            // file_name.
            Log.d("ActivityResult", "Result data: " + file_name + ", Image saved to:" + mUri);
        }else{
            // Cancelled or failed capture: this clears the name, the session keys and the Uri, so
            // a yes answer needs a new photo.
            file_name="";
            session.storeVal("watchman_tag","");
            session.storeVal("watchman_filename","");
            session.storeVal("watchman_Uri","");
            mUri = null;
            Toast.makeText(this, "Image Capture Cancelled " , Toast.LENGTH_SHORT).show();
        }
    }


    @SuppressLint("StaticFieldLeak")
    private class uploadService extends AsyncTask<Map, Integer, String> {
        /**
         * The name is fixed when the task is built, so later changes to file_name do not change
         * which file is sent; any argument other than 1 leaves it empty.
         */
        String local_image_name="";
        public uploadService(int image) {
            if (image == 1) {
                local_image_name = file_name;
            }
        }

        @SuppressWarnings("WrongThread")
        @Override
        protected String doInBackground(Map... params) {
            return postData(params[0]);
        }

        @Override
        protected void onPreExecute() {
            // Reuses the dialog built in InitViews, changing only its title.
            progress.setTitle("Uploading Image to Server");
            progress.show();
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            if(progress.isShowing())
                progress.dismiss();
            Log.d(TAG,"HTTP Request Result: "+ s);
            try {
                // A response that is not JSON, or has no "result" key, ends in the catch, which
                // clears the photo state and toasts the exception. A "failed" result simply leaves
                // everything as it is.
                JSONObject jsonObject = new JSONObject(s);
                if (jsonObject.getString("result").trim().equals("success")) {
                    // The server's returned name is kept under the session key "image".
                    session.storeVal("image",jsonObject.getString("filename"));
                    Toast.makeText(Watchman_Main.this, "Image Uploaded!", Toast.LENGTH_SHORT).show();
                    // The server's filepath is joined to each local folder, and a file is deleted
                    // only if its canonical path stays inside that folder.
                    String path = Environment.getExternalStorageDirectory() + "/swm_ins/" + jsonObject.getString("filepath");
                    File fdelete = new File(path);
                    if (isInsideFolder(new File(Environment.getExternalStorageDirectory() + "/swm_ins/"), fdelete) && fdelete.exists()) {
                        fdelete.delete();
                        Log.d("ImageDeleted", "image deleted.");
                    }
                    String path2 = Environment.getExternalStorageDirectory() + "/swm_ins_new/" + jsonObject.getString("filepath");
                    File fdelete2 = new File(path2);
                    if (isInsideFolder(new File(Environment.getExternalStorageDirectory() + "/swm_ins_new/"), fdelete2) && fdelete2.exists()) {
                        fdelete2.delete();
                        Log.d("2ImageDeleted", "image deleted.");
                    }
                    Log.d("ImageUpload", "image uploaded, calling java.");
                }
            }catch (Exception e){
                file_name="";
                session.storeVal("watchman_tag","");
                session.storeVal("watchman_filename","");
                session.storeVal("watchman_Uri","");
                e.printStackTrace();
                Toast.makeText(Watchman_Main.this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        public String postData(Map params) {
            // Returned unchanged when the request throws, so onPostExecute sees "failed" and keeps
            // the local photo.
            String response = "{\"result\":\"failed\"}";
            try {
                String file_path = Environment.getExternalStorageDirectory()+"/swm_ins/" + local_image_name;
                // Multipart POST to the URL held in the string resource new_image_url.
                HttpRequest request = HttpRequest.post(getResources().getString(R.string.new_image_url));
                request.part("filename", local_image_name);
                request.part("username", session.getStrVal("username"));
                request.part("uploadFile", "true");
                // Sends the compressed copy from swm_ins, not the raw shot in swm_ins_new.
                request.part("image", local_image_name , new File(file_path));
                if (request.ok()) {
                    System.out.println("Status was updated");
                }
                // The body is returned whatever the status code; ok() only decides whether a line
                // is printed.
                response = request.body();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

    }
}
