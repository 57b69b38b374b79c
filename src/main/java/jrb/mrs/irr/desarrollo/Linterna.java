package jrb.mrs.irr.desarrollo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Switches the camera flash used as a torch. On API 23 and above it goes through CameraManager;
 * below that it uses the old Camera parameters or, from activarSiNo, the hidden hardware service
 * wrapped by DroidLED.
 */
public class Linterna {
    private Boolean Flash = false;
    Integer count = 0;
    String manuName = Build.MANUFACTURER.toLowerCase();
    private Camera camera;
    private boolean isFlashOn;
    private Camera.Parameters params;
    private Context vContexto;

    /**
     * Below API 23, camera 0 is opened only when the device reports FEATURE_CAMERA_FLASH. Without
     * a flash camera and params stay null and EncenderApagarflash does nothing.
     */
    public Linterna(Context vContexto) {
        this.vContexto = vContexto;
        // First check if device is supporting flashlight or not
        Flash = this.vContexto.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // open the camera if flash is available
        if (Flash) {
            getCamera();
        }
    }

    public boolean Tieneflash() {
        return Flash;
    }

    /**
     * Chooses on isFlashOn, which changes only when the torch can be reached: a flash from API 23,
     * else an open camera with its params.
     */
    public void EncenderApagarflash() {
        if (isFlashOn) {
            // turn off flash
            turnOffFlash();
        } else {
            // turn on flash
            turnOnFlash();
        }

    }

    /**
     * The CameraManager path needs only a flash; below API 23 it needs camera and params, and the
     * camera is freed once the torch is off.
     */
    private void turnOffFlash() {
        boolean gestor = Flash && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (camera != null || gestor) {
            if (params != null || gestor) {

                if (gestor) {
                    try {
                        toggleFlashLight(false);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                } else {
                    params = camera.getParameters();
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                // The flag is cleared whether or not toggleFlashLight threw.
                isFlashOn = false;
            }
        }
    }

    /**
     * Acts only on API 23 and above, where setTorchMode exists.
     */
    private void toggleFlashLight(boolean value) throws CameraAccessException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) vContexto.getSystemService(Context.CAMERA_SERVICE);
            // Always uses the first listed camera id. An empty list throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            String cameraId = cameraManager.getCameraIdList()[0];
            cameraManager.setTorchMode(cameraId, value);
        }
    }

    private void turnOnFlash() {
        if (!isFlashOn) {
            // Opens the camera again after turnOffFlash freed it (below API 23 only).
            if (Flash) getCamera();
            boolean gestor = Flash && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (camera != null || gestor) {

                if (params != null || gestor) {

                    if (gestor) {
                        try {
                            toggleFlashLight(true);
                        } catch (CameraAccessException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Preview is started both before reading the parameters and after setting
                        // TORCH.
                        camera.startPreview();
                        params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(params);
                        camera.startPreview();
                    }
                    isFlashOn = true;
                }
            }
        }

    }

    /**
     * Below API 23, opens camera 0 while none is open; from API 23 CameraManager needs the camera
     * free. Camera.open throws RuntimeException when the camera cannot be reached; that is
     * swallowed, leaving camera null.
     */
    private void getCamera() {
        if (camera == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                camera = Camera.open(0);
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * Frees a camera still open, as when the torch is on; MainActivity2 calls it when it drops
     * this object.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Returns false with no open camera. Otherwise it reads the mode back to confirm the driver
     * kept TORCH or AUTO. If anything throws, it reports the requested state as the result.
     */
    public boolean setFlashlight(boolean enabled) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();

        String flashMode = enabled ? Camera.Parameters.FLASH_MODE_TORCH :
                Camera.Parameters.FLASH_MODE_AUTO;

        try {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
            flashMode = camera.getParameters().getFlashMode();
            return (enabled && flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) || (!enabled && flashMode.equals(Camera.Parameters.FLASH_MODE_AUTO));
        } catch (Exception e) {
            return enabled;
        }
    }

    /**
     * conDroidLED true uses the hidden hardware service through DroidLED; false uses the Camera
     * API and opens the default camera if none is open.
     */
    private void processOnClick(Boolean conDroidLED) {

        if (conDroidLED) {
            try {
                DroidLED myled = new DroidLED();
                myled.enable(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Use Camera API
            final Camera.Parameters params;

            if (camera == null) try { camera = Camera.open(); } catch (Exception e) { e.printStackTrace(); }
            if (camera != null) {
                params = camera.getParameters();
                List<String> flashModes = params.getSupportedFlashModes();
                // No supported flash modes were reported, so nothing is changed.
                if (flashModes == null) {
                    return;
                }
                // A count of 0 means this is the first press since the last off. The mode is reset
                // to OFF and the preview started before the torch is tried.
                if (count == 0) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                    camera.startPreview();
                }
                String flashMode1 = params.getFlashMode();
                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode1)) {
                    // Turn on the flash
                    if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(params);
                    } else {
                        // Without TORCH support it falls back to FLASH_MODE_ON plus autofocus. The
                        // callback sets count to 1, so the next press skips the OFF reset.
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        camera.setParameters(params);

                        try {
                            camera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    count = 1;
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        }
    }

    /**
     * Puts count back to 0 so the next on-press starts again with the OFF reset, then stops the
     * preview.
     */
    private void processOffClick(Boolean conDroidLED) {
        if (conDroidLED) {
            try {
                DroidLED myled = new DroidLED();
                myled.enable(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (this.camera != null) {
                this.count = 0;
            }

            if (this.camera == null) { return; }

            this.camera.stopPreview();
        }
    }

    /**
     * Below API 23 it runs the Camera path and then the DroidLED path. The preview is restarted
     * only while a camera is open: none is when Camera.open failed or after turnOffFlash freed it.
     */
    public void activarSiNo(boolean sw) {
        // true selects the DroidLED path and false the Camera API path.
        final Boolean conDroidLED = true;
        final Boolean conCamara = false;
        if (sw) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    toggleFlashLight(true);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                processOnClick(conCamara);
                if (camera != null) camera.startPreview();
                processOnClick(conDroidLED);
                if (camera != null) camera.startPreview();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    toggleFlashLight(false);
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            } else {
                processOffClick(conCamara);
                if (camera != null) camera.startPreview();
                processOffClick(conDroidLED);
                if (camera != null) camera.startPreview();
                this.turnOffFlash();
                if (camera != null) camera.startPreview();
            }
        }
    }

    /**
     * Reaches ServiceManager's "hardware" service by reflection. Any lookup failure comes out as
     * one Exception from the constructor.
     */
    class DroidLED {
        private Object svc = null;
        private Method getFlashlightEnabled = null;
        private Method setFlashlightEnabled = null;

        public DroidLED() throws Exception {
            try {
                Method getServiceMethod = Class.forName("android.os.ServiceManager").getMethod("getService", new Class[] { String.class });
                Object hardwareService = getServiceMethod.invoke(null, new Object[] { "hardware" });
                Method asInterface = Class.forName("android.os.IHardwareService$Stub").getMethod("asInterface", new Class[] { IBinder.class });
                this.svc = asInterface.invoke(null, new Object[] { (IBinder) hardwareService });
                Class<?> IHardwareService = svc.getClass();
                this.getFlashlightEnabled = IHardwareService.getMethod("getFlashlightEnabled", new Class[] {});
                this.setFlashlightEnabled = IHardwareService.getMethod("setFlashlightEnabled", new Class[] { boolean.class });
            } catch (Exception e) {
                throw new Exception("LED could not be initialized");
            }
        }

        public boolean isEnabled() {
            boolean enabled = false;
            try {
                // Any invocation failure reports the flash as off.
                enabled = this.getFlashlightEnabled.invoke(this.svc, new Object[] {}).equals(true);
            } catch (Exception e) {}
            return enabled;
        }

        public void enable(boolean enable) {
            try {
                // Invocation failures are ignored silently.
                this.setFlashlightEnabled.invoke(this.svc, new Object[] { enable });
            } catch (Exception e) {}
        }
    }
}
