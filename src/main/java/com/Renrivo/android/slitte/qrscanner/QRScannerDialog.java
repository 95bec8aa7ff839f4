package com.Renrivo.android.slitte.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.Renrivo.android.chayns.calls.action.general.QRScanCall;
import com.Renrivo.android.chayns.calls.data.Callback;

/**
 * Opens QRScannerActivity and hands the scanned text to the callback once ("" when the scanner is
 * closed or times out). The result comes back to a small fragment, so it does not pass the
 * activity's own REQUEST_IMAGE_CAPTURE routing. The scanner picks its close button colour itself and
 * has no bottom margin option, so closeButtonColor and withBottomMargin are not passed on.
 */
public class QRScannerDialog {
    public QRScannerDialog(Activity activity, String title, String subtitle, int closeButtonColor, boolean withBottomMargin,
                           QRScanCall.CameraType cameraType, int timeout, Callback<String> callback) {
        Intent intent = new Intent(activity, QRScannerActivity.class);
        intent.putExtra(QRScannerActivity.INTENT_EXTRA_DIALOG_TITLE, title);
        intent.putExtra(QRScannerActivity.INTENT_EXTRA_DIALOG_SUBTITLE, subtitle);
        intent.putExtra(QRScannerActivity.INTENT_EXTRA_AUTO_CLOSE, timeout);
        if (cameraType == QRScanCall.CameraType.FRONT) {
            intent.putExtra(QRScannerActivity.INTENT_EXTRA_FRONT_CAMERA, true);
        }

        ResultFragment fragment = new ResultFragment();
        fragment.m_callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, null).commitNowAllowingStateLoss();
        fragment.startActivityForResult(intent, QRScannerActivity.REQUEST_IMAGE_CAPTURE);
    }

    /** Receives the scanner's result and removes itself. */
    public static class ResultFragment extends Fragment {
        Callback<String> m_callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            String code = data == null ? null : data.getStringExtra(QRScannerActivity.INTENT_QR_CODE_RESULT);
            m_callback.callback(code == null ? "" : code);
        }
    }
}
