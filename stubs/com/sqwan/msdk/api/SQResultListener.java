// Stand-in for the publisher's SDK (sign-in, billing, ads), which is not rebuilt here: the
// listener through which it answers.
package com.sqwan.msdk.api;

import android.os.Bundle;

public interface SQResultListener {
    void onSuccess(Bundle bundle);

    void onFailture(int code, String message);
}
