package com.welvario.welvario;

import android.content.Context;

/**
 * The same front camera preview, feeding the enrolment view.
 */
class Preview_enrol extends Preview {

    Preview_enrol(Context context, ProcessImageAndDrawResults_enrol draw) {
        super(context, draw);
    }
}
