// Stand-in for the AndPermission library: the action run with the granted or denied permissions.
package com.yanzhenjie.permission;

import java.util.List;

public interface a_2 {
    void a(List<String> permissions);
}
