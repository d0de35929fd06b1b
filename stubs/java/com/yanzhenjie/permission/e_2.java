// Stand-in for the AndPermission library: the rationale shown before a request goes on.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface e_2 {
    void a(Context context, List<String> permissions, g executor);
}
