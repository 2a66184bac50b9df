// Stand-in for com.github.jjobes:slidedatetimepicker (published as source only, no registry serves it):
// the listener that receives the moment chosen in SlideDateTimePicker.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
