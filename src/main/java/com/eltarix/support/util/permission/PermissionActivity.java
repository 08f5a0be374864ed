/*
 * Runs as an untouchable activity that asks for whichever of its configured runtime permissions
 * are not yet granted and reports the result by local broadcast before closing. Its arguments come
 * from intent extras, or from saved state after recreation, and sit in fields that the later
 * callbacks read. Control runs from requestMissingPermissions to the system prompt, then to
 * onRequestPermissionsResult. That step either reports at once or shows a denial dialog whose
 * settings button returns through onActivityResult. Both reporting methods broadcast the
 * "permission_delegator_activity" action, finish, and suppress the exit animation.
 */
package com.eltarix.support.util.permission;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity {
    private final String tag = getClass().getSimpleName();
    /**
     * The parameter of the same name in onRequestPermissionsResult hides this field, and that
     * method never checks which code came back.
     */
    public final int requestCode = 10;
    /**
     * Being a final int set from a constant, this is a compile-time constant, which is why
     * onActivityResult can use it as a case label.
     */
    public final int settingsRequestCode = 20;

    /**
     * Taken from the arguments rather than from getPackageName, and used to build the "package:"
     * URI for the app details screen.
     */
    private String packageName;
    private ArrayList<String> permissions;
    /**
     * An empty or null message means a denial is reported at once with no dialog.
     */
    private String deniedMessage;
    private String deniedCloseText;
    /**
     * An empty or null text means the dialog gets no settings button.
     */
    private String deniedSettingText;

    /**
     * Saved state wins over the intent, so after recreation the values from onSaveInstanceState
     * are used; the keys here must stay identical to the ones written there.
     */
    private void readArguments(Bundle savedInstanceState) {

        if(savedInstanceState != null) {
            this.packageName = savedInstanceState.getString("package_name");
            this.permissions = savedInstanceState.getStringArrayList("permissions");
            this.deniedMessage = savedInstanceState.getString("denied_message");
            this.deniedCloseText = savedInstanceState.getString("denied_close_text");
            this.deniedSettingText = savedInstanceState.getString("denied_setting_text");

        } else {
            Intent intent = this.getIntent();
            this.packageName = intent.getStringExtra("package_name");
            this.permissions = intent.getStringArrayListExtra("permissions");
            this.deniedMessage = intent.getStringExtra("denied_message");
            this.deniedCloseText = intent.getStringExtra("denied_close_text");
            this.deniedSettingText = intent.getStringExtra("denied_setting_text");

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 액티비티 터치 방지
        this.getWindow().addFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        );

        // 인자 변수 설정
        readArguments(savedInstanceState);

        // This also runs when the activity is recreated with saved state, so the check of missing
        // permissions starts again from the current grant state.
        this.requestMissingPermissions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent first matters because readArguments(null) reads getIntent();
        // without it the old extras would be read again.
        setIntent(intent);

        // 인자 변수 설정
        readArguments(null);

        this.requestMissingPermissions();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("package_name", this.packageName);
        savedInstanceState.putStringArrayList("permissions", this.permissions);
        savedInstanceState.putString("denied_message", this.deniedMessage);
        savedInstanceState.putString("denied_close_text", this.deniedCloseText);
        savedInstanceState.putString("denied_setting_text", this.deniedSettingText);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> deniedList = new ArrayList<>();

        // Both arrays are read by the same index. Empty arrays come from an interrupted request:
        // then the permissions still missing count as denied.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                deniedList.add(permission);
            }
        }
        // For example, if the request was interrupted and both arrays arrive empty, the loop adds
        // nothing, and the list is rebuilt from the live permission check instead.
        if (permissions.length == 0) {
            deniedList = this.findDeniedPermissions();
        }

        if(deniedList.isEmpty()) {
            this.notifyGranted();

        } else {
            // 다이얼로그 띄우자
            // 설정으로 이동 시 해당 권한이 허용되었는지 검증 후 notifyDenied or notifyGranted를 호출하기 위함
            if(TextUtils.isEmpty(this.deniedMessage)) {
                // With no message configured, there is no dialog and the denied list goes straight
                // out.
                this.notifyDenied(deniedList);

            } else {
                this.showDeniedDialog(deniedList);
            }
        }

    }

    /**
     * The close button and cancelling the dialog (back or an outside tap) both report the same
     * denied list from the request, so dismissing it counts as a denial.
     */
    public void showDeniedDialog(final ArrayList<String> deniedList) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(this.deniedMessage).setNegativeButton(this.deniedCloseText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PermissionActivity.this.notifyDenied(deniedList);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override public void onCancel(DialogInterface dialog) {
                PermissionActivity.this.notifyDenied(deniedList);
            }
        });

        if(!TextUtils.isEmpty(this.deniedSettingText)) {
            builder.setPositiveButton(this.deniedSettingText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Opens the details page of the configured package, where the user can
                        // change permissions by hand.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + packageName));

                        PermissionActivity.this.startActivityForResult(intent, settingsRequestCode);
                    } catch(ActivityNotFoundException e) {
                        e.printStackTrace();
                        // If no activity handles the details screen, the general list of
                        // applications opens instead with the same request code, so the return
                        // path is the same.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                        PermissionActivity.this.startActivityForResult(intent, settingsRequestCode);
                    }
                }
            });
        }

        builder.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            // After returning from settings, the result code is ignored and every configured
            // permission is checked again. A permission granted there leads to notifyGranted, and
            // any still missing are reported as denied.
            case settingsRequestCode:
                // 설정에서 권한 획득한 것을 체크하고 리턴
                ArrayList<String> deniedList = this.findDeniedPermissions();
                if(deniedList.isEmpty()) {
                    this.notifyGranted();
                } else {
                    this.notifyDenied(deniedList);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void requestMissingPermissions() {
        List<String> deniedList = this.findDeniedPermissions();
        if(deniedList.isEmpty()) {
            // 딴짓 하지 말고 바로 리턴해 줍시다.
            notifyGranted();

        } else {
            // Only the permissions that are still missing are requested, so ones granted earlier
            // are not asked for again.
            String[] permissions = deniedList.toArray(new String[deniedList.size()]);
            ActivityCompat.requestPermissions(PermissionActivity.this, permissions, requestCode);
        }
    }

    /**
     * Keeps the configured order and adds each permission whose check does not return
     * PERMISSION_GRANTED.
     */
    private ArrayList<String> findDeniedPermissions() {
        ArrayList<String> deniedList = new ArrayList<>();

        for (String permission : this.permissions) {
            if (ContextCompat.checkSelfPermission(PermissionActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }

        return deniedList;
    }

    private void notifyGranted() {
        Log.v(tag, "permissionGranted");

        // The granted broadcast uses the same action as the denied one; it differs only in that no
        // denied list is set on the delegate before it is written into the intent.
        Intent intent = new Intent("permission_delegator_activity");
        PermissionDelegate delegate = new PermissionDelegate();
        delegate.writeTo(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        this.finish();
        // Called right after finish so the closing transition has no animation, keeping the
        // invisible activity unnoticed.
        this.overridePendingTransition(0, 0); // to disable animation
    }

    private void notifyDenied(ArrayList<String> deniedList) {
        Log.v(tag, "permissionDenied");
        for(String permission : deniedList)
            Log.v(tag, " - " + permission);

        Intent intent = new Intent("permission_delegator_activity");
        PermissionDelegate delegate = new PermissionDelegate();
        // The denied list is attached to the delegate, which writes it into the broadcast intent
        // for the receiver.
        delegate.setDeniedPermissions(deniedList);
        delegate.writeTo(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        this.finish();
        this.overridePendingTransition(0, 0); // to disable animation
    }
}
