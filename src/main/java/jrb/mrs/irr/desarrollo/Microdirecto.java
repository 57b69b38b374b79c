/*
 * Records microphone audio to a file and returns its path to the calling activity. onCreate reads
 * the folder and an optional fixed name from the extras and creates the folder when it is missing.
 * One button starts recording through grabar and, pressed again, ends it through detener, which
 * returns NOMBRE with the file path and closes. estadograbacion tracks which of the two states the
 * screen is in. Back while idle, or a denied audio permission, closes with an empty NOMBRE.
 */
package jrb.mrs.irr.desarrollo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class Microdirecto extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int PETICION_PERMISO_RECORD_AUDIO = 104;
    Utilidades util = new Utilidades();
    File path;
    MediaRecorder recorder;
    ImageButton recordButton;
    TextView tv1;
    String NombreArchivo = "";
    MediaPlayer player = null;
    LinearLayout lyvolver, lyvolver1;
    String vDirectorioCarpeta;
    /**
     * 0 means idle and 1 means recording. It becomes 1 only after recorder.start succeeds, and
     * detener sets it back to 0. onClick, onBackPressed and onDestroy all decide on it.
     */
    Integer estadograbacion = 0;

    Integer posicionactual = 0;
    String nombrefijo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.microdirecto);
        // check for API Level 23 and higher. A missing permission is requested; only a denial,
        // answered in onRequestPermissionsResult, closes the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.checkAudioPermission();
        }
        // Must run before path is built, because path comes from vDirectorioCarpeta.
        CapturarBundle();
        recordButton = (ImageButton) findViewById(R.id.button1);

        recordButton.setOnClickListener(this);
        lyvolver = (LinearLayout) findViewById(R.id.lyvolver);
        lyvolver.setOnClickListener(this);
        lyvolver1 = (LinearLayout) findViewById(R.id.lyvolver1);
        lyvolver1.setOnClickListener(this);

        tv1 = (TextView) findViewById(R.id.textView1);

        // A missing DIRECTORIOCARPETA extra leaves vDirectorioCarpeta null, and new File then
        // throws. mkdirs also creates any missing parent folders.
        path = new File(vDirectorioCarpeta);
        if (!path.exists()) path.mkdirs();
    }

    private void CapturarBundle() {
        // getExtras() must be non-null; NOMBREFIJO is optional and becomes empty when absent.
        vDirectorioCarpeta = getIntent().getExtras().getString("DIRECTORIOCARPETA");
        nombrefijo = getIntent().getExtras().getString("NOMBREFIJO");
        if (nombrefijo == null) { nombrefijo = ""; }
    }

    public void grabar() {
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, prepare, then
        // start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // A non-empty nombrefijo is used as the whole output path and is not placed inside path.
        // Otherwise the name is path + "/sonido_" + date + "_" + time + ".mp3".
        if (nombrefijo.compareTo("") != 0) {
            NombreArchivo = nombrefijo;
        } else {
            NombreArchivo = path + "/sonido_" + util.getTodaysDate() + "_" + util.getCurrentTime() + ".mp3";
        }

        recorder.setOutputFile(NombreArchivo);

        try {
            recorder.prepare();
        } catch (IOException e) {
            // An unprepared recorder cannot start, so it is released and the screen stays idle.
            e.printStackTrace();
            recorder.release();
            return;
        }
        recorder.start();
        estadograbacion = 1;
        tv1.setText(getString(R.string.grabando));
        recordButton.setBackgroundResource(R.drawable.micro_d);
    }

    /**
     * Ends the recording and releases the recorder, then returns the file path in NOMBRE with
     * RESULT_OK and closes.
     */
    public void detener() {
        estadograbacion = 0;
        recorder.stop();
        recorder.reset();
        recorder.release();
        recordButton.setBackgroundResource(R.drawable.micro);
        Bundle bundle = new Bundle();
        bundle.putString("NOMBRE", NombreArchivo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * A screen destroyed while recording, as on rotation, stops and releases its recorder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // detener sets estadograbacion to 0 before releasing, so a recorder it already released is
        // not stopped again here.
        if (estadograbacion == 1) {
            recorder.stop();
            recorder.reset();
            recorder.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Clears the status text when playback reported to this listener ends.
        tv1.setText("");
    }

    /**
     * Returns RESULT_OK with an empty NOMBRE, so the caller can tell it apart from a recorded
     * path.
     */
    private void salir() {
        Bundle bundle = new Bundle();
        bundle.putString("NOMBRE", "");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while recording, so a recording ends only through the button or
        // onDestroy.
        if (estadograbacion == 0) {
            salir();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button1:
                // codigo del boton 1
                if (estadograbacion == 0) {
                    grabar();
                } else {
                    detener();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Both branches send the same request. It returns true only when the permission is already
     * granted; onCreate ignores the result, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkAudioPermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.RECORD_AUDIO)) {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, PETICION_PERMISO_RECORD_AUDIO);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, PETICION_PERMISO_RECORD_AUDIO);
            }
            return false;
        } else {
            return true;
        }
    }

    // Permisos requeridos
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PETICION_PERMISO_RECORD_AUDIO:
                // An empty grantResults, as when the request is cancelled, counts as a denial and
                // closes the screen through salir.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    salir();
                }
                break;
        }

    }


}
