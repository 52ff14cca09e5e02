package com.veltaria.mo.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Size;
import android.view.Surface;

import com.veltaria.mo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 使用Camera 2的api打开手电筒
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FlashlightManager {
    /**
     * Single shared instance; the first caller's Context is kept for its lifetime.
     */
    private static FlashlightManager instance;

    private Context context;

    synchronized public static FlashlightManager getInstance(Context context) {
        if (instance == null) {
            instance = new FlashlightManager(context);
        }
        return instance;
    }

    private FlashlightManager(Context context) {
        this.context = context;
        cameraManager = (CameraManager) this.context.getSystemService(Context.CAMERA_SERVICE);
        findFlashCameraId();
    }

    /**
     * Camera callbacks run on cameraHandler and each step re-posts updateTask so updateTorch
     * advances the next state.
     */
    private final CameraDevice.StateCallback deviceCallback =
            new CameraDevice.StateCallback() {
                @Override
                public void onDisconnected(CameraDevice cameraDevice) {
                    // Ignores disconnects for a device other than the current one, such as one
                    // replaced during reopening.
                    if (FlashlightManager.this.cameraDevice == cameraDevice)
                        release();
                }

                @Override
                public void onError(CameraDevice cameraDevice, int i) {
                    // A null current device means the error came while still opening, which is
                    // also a failure to report.
                    if (cameraDevice == FlashlightManager.this.cameraDevice || FlashlightManager.this.cameraDevice == null) {
                        onFlashFailed();
                    }
                    cameraDevice.close();
                    if (cameraDevice == FlashlightManager.this.cameraDevice)
                        release();
                }

                @Override
                public void onOpened(CameraDevice cameraDevice) {
                    FlashlightManager.this.cameraDevice = cameraDevice;
                    postUpdate();
                }
            };
    private final CameraCaptureSession.StateCallback sessionCallback =
            new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigureFailed(CameraCaptureSession cameraCaptureSession) {
                    if (captureSession == null || captureSession == cameraCaptureSession) {
                        onFlashFailed();
                    }
                }

                @Override
                public void onConfigured(CameraCaptureSession cameraCaptureSession) {
                    // A session whose device is no longer current is closed so it cannot hold the
                    // camera.
                    if (cameraCaptureSession.getDevice() == cameraDevice) {
                        captureSession = cameraCaptureSession;
                    } else  {
                        // while we were opening this, we lose it, just close it
                        cameraCaptureSession.close();
                    }
                    postUpdate();
                }
            };
    public boolean torchWanted = true;

    private final CameraManager cameraManager;
    private String cameraId;

    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest captureRequest;

    private SurfaceTexture surfaceTexture;
    private Surface previewSurface;

    private Handler cameraHandler;

    /**
     * Picks the smallest output size because the surface is only a capture target for the torch,
     * never displayed.
     */
    private Size chooseOutputSize(String cameraId) throws CameraAccessException {
        CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap streamConfigurationMap =
                cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        Size[] outputSizes = streamConfigurationMap.getOutputSizes(SurfaceTexture.class);
        if (outputSizes == null || outputSizes.length == 0) {
            throw new IllegalStateException("doesn't support any outputSize!");
        }

        Size chosen = outputSizes[0];
        for (Size s : outputSizes) {
            // we'll choose the smallest size
            if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                chosen = s;
            }
        }
        return chosen;
    }

    private boolean torchOn;
    /**
     * Moves one step per call: open device, then create session, then send the torch request. Each
     * async step ends in a callback that posts this again.
     */
    private void updateTorch(boolean forceRelease) {
        try {
            synchronized (this) {
                // forceRelease shuts the camera even if torchOn is still true.
                boolean ensureTorchOn = torchOn && !forceRelease;
                if (ensureTorchOn) {
                    if (cameraDevice == null) {
                        openCamera();
                        return;
                    }
                    if (captureSession == null) {
                        createCaptureSession();
                        return;
                    }
                    if (captureRequest == null) {
                        CaptureRequest.Builder requestBuilder =
                                cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                        requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                        requestBuilder.addTarget(previewSurface);
                        captureRequest = requestBuilder.build();

                        // One capture with FLASH_MODE_TORCH switches the torch on; it is only sent
                        // while captureRequest is null, so once per session.
                        captureSession.capture(captureRequest, null, cameraHandler);
                    }
                } else {
                    release();
                }
                return;
            }
        } catch (CameraAccessException e) {
        } catch (IllegalStateException e) {
        } catch (UnsupportedOperationException e) {
        }
        // Reached only after one of the caught exceptions, since every normal path returns inside
        // the block.
        onFlashFailed();
    }

    private void onFlashFailed() {
        CommonUtils.showToast(context, context.getResources().getString(R.string.open_flashlight_failed));
        FloatingSwitchManager.getInstance(context).hide();
    }

    private synchronized void ensureHandler() {
        if (cameraHandler == null) {
            // One background looper serves all camera callbacks and update tasks; it is created
            // once and never quit.
            HandlerThread handlerThread = new HandlerThread("FlashlightManager", Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            cameraHandler = new Handler(handlerThread.getLooper());
        }
    }

    private void openCamera() {
        try {
            // findFlashCameraIdInternal may return null when no back-facing camera has a flash.
            cameraManager.openCamera(findFlashCameraIdInternal(), deviceCallback, cameraHandler);
        } catch (SecurityException | CameraAccessException | IllegalArgumentException securityException) {
            onFlashFailed();
        }
    }

    private void createCaptureSession() {
        try {
            // An offscreen SurfaceTexture gives the session a target without showing any preview.
            surfaceTexture = new SurfaceTexture(0, false);
            Size size = chooseOutputSize(cameraDevice.getId());
            surfaceTexture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            previewSurface = new Surface(surfaceTexture);
            List<Surface> tempList = new ArrayList<>(1);
            tempList.add(previewSurface);
            cameraDevice.createCaptureSession(tempList, sessionCallback, cameraHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            onFlashFailed();
        }
    }

    private void postUpdate() {
        ensureHandler();
        cameraHandler.post(updateTask);
    }

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            updateTorch(false);
            // torchWanted is true when the torch is requested, so the floating switch is hidden.
            if (torchWanted) {
                FloatingSwitchManager.getInstance(context).hide();
            } else {
                FloatingSwitchManager.getInstance(context).show();
            }
        }
    };

    private String findFlashCameraIdInternal() throws CameraAccessException {
        String[] ids = cameraManager.getCameraIdList();
        for (String id : ids) {
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);

            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (available != null && available) {
                // Only a back-facing camera with a flash unit is accepted.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK)
                    return id;
            }
        }

        return null;
    }

    public void findFlashCameraId() {
        try {
            cameraId = findFlashCameraIdInternal();
        } catch (Throwable err) {
            return;
        }

        if (cameraId != null)
            ensureHandler();
    }

    /**
     * Posts an update only when the desired state changes, so repeated calls do not queue extra
     * work.
     */
    synchronized public void applyTorchWanted() {
        if (torchOn != torchWanted) {
            torchOn = torchWanted;
            postUpdate();
        }
    }

    /**
     * Resets all camera state so the next updateTorch starts again from opening the device.
     */
    public void release() {
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        cameraDevice = null;
        captureSession = null;
        captureRequest = null;
        if (previewSurface != null) {
            previewSurface.release();
            surfaceTexture.release();
        }
        previewSurface = null;
        surfaceTexture = null;
    }

    private final Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            // Locks the Runnable, not the manager, so this does not share the lock used by
            // updateTorch.
            synchronized (this) {
                torchOn = false;
            }
            updateTorch(true);
        }
    };

}
