/*
 * Builds the model-specific FirmwareInfo object for a device model id and hands it the device's
 * current firmware version and dev-mode flag. The factory keeps no fields, so each call simply
 * constructs a fresh instance.
 */
package com.jalbebex.firmware;

public class FirmwareInfoFactory {

    /**
     * For example, getFirmwareInfo("0945", v, true) returns new Model0945FwInfo(v, true). Callers
     * must be ready for null, which is returned for any id that has no case below.
     */
    public FirmwareInfo getFirmwareInfo(String modelId, String currentFWVersion, boolean devMode) {
        // A String switch matches each case with equals against that class's MODEL_ID, so every
        // MODEL_ID must stay a compile-time constant. A null modelId throws NullPointerException
        // here instead of reaching default, and two classes sharing one id value would not
        // compile.
        switch (modelId) {
            case Model0945FwInfo.MODEL_ID:
                return new Model0945FwInfo(currentFWVersion, devMode);
            case Model3667FwInfo.MODEL_ID:
                return new Model3667FwInfo(currentFWVersion, devMode);
            case Model3855FwInfo.MODEL_ID:
                return new Model3855FwInfo(currentFWVersion, devMode);
            case Model0068FwInfo.MODEL_ID:
                return new Model0068FwInfo(currentFWVersion, devMode);
            case Model0335FwInfo.MODEL_ID:
                return new Model0335FwInfo(currentFWVersion, devMode);
            case Model0328FwInfo.MODEL_ID:
                return new Model0328FwInfo(currentFWVersion, devMode);
            case Model0172FwInfo.MODEL_ID:
                return new Model0172FwInfo(currentFWVersion, devMode);
            case Model0168FwInfo.MODEL_ID:
                return new Model0168FwInfo(currentFWVersion, devMode);
            case Model0337FwInfo.MODEL_ID:
                return new Model0337FwInfo(currentFWVersion, devMode);
            case Model0588FwInfo.MODEL_ID:
                return new Model0588FwInfo(currentFWVersion, devMode);
            case Model0589FwInfo.MODEL_ID:
                return new Model0589FwInfo(currentFWVersion, devMode);
            case Model0598FwInfo.MODEL_ID:
                return new Model0598FwInfo(currentFWVersion, devMode);
            case Model0599FwInfo.MODEL_ID:
                return new Model0599FwInfo(currentFWVersion, devMode);
            case Model0571FwInfo.MODEL_ID:
                return new Model0571FwInfo(currentFWVersion, devMode);
            case Model0591FwInfo.MODEL_ID:
                return new Model0591FwInfo(currentFWVersion, devMode);
            case Model0072FwInfo.MODEL_ID:
                return new Model0072FwInfo(currentFWVersion, devMode);
            case Model0644FwInfo.MODEL_ID:
                return new Model0644FwInfo(currentFWVersion, devMode);
            case Model4855FwInfo.MODEL_ID:
                return new Model4855FwInfo(currentFWVersion, devMode);
            case Model3669FwInfo.MODEL_ID:
                return new Model3669FwInfo(currentFWVersion, devMode);
            case Model0664FwInfo.MODEL_ID:
                return new Model0664FwInfo(currentFWVersion, devMode);
            // Matching is exact, so an id such as "945" instead of "0945" ends up here.
            default:
                return null;
        }
    }
}
