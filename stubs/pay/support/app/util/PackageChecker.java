// Stands in for the card payment (KCP) library's app checker, which no registry serves: whether an
// app (ISP, PayPin) is on the device, from the package manager.
package pay.support.app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageChecker {
    private final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    public boolean hasPackage(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isInstalled(String packageName) {
        return hasPackage(packageName);
    }
}
