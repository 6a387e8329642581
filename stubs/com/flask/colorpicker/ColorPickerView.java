// Small stand-in for the outside colour picker library, written for this project.
package com.flask.colorpicker;

/** Only holds the wheel type the builder is given; the picking itself is AmbilWarnaDialog's. */
public class ColorPickerView {
    public enum WHEEL_TYPE { CIRCLE }
}
