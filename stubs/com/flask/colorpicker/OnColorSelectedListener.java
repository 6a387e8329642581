// Small stand-in for the outside colour picker library, written for this project.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
