/*
 * Screen for speech output. It plays a test phrase, turns speech on or off, and opens or copies
 * download links for a 32-bit and a 64-bit engine installer. All view fields must be assigned
 * before bindListeners is called. That method sets the link texts and attaches every handler. The
 * checkbox is loaded from MyPreference and saves each change back to it. finishActivity closes the
 * screen.
 */
package com.daldavo.locker.ui.devicetest;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.util.TTSUtils;

public class TtsActivity extends AppCompatActivity {

    /**
     * These package-private fields are assigned from outside this class; bindListeners uses them
     * all without null checks.
     */
    TextView voiceTestView;

    TextView download32Text;

    TextView download64Text;

    Button backButton;

    CheckBox ttsCheckBox;

    TextView copyLink32Text;

    TextView copyLink64Text;

    /**
     * Package-private hook for the back button's click handler.
     */
    void finishActivity() {
        finish();
    }

    void bindListeners() {
        voiceTestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks through the shared TTSUtils instance, so the test uses whatever engine is
                // currently set up.
                TTSUtils.getInstance().speak("语音播报测试成功");
            }
        });

        // Html.fromHtml renders the font tag, so the bracketed installer name shows in blue after
        // the plain prefix.
        download32Text.setText(Html.fromHtml("点击下载 <font color='#1C7BFF'>《科大讯飞语音引擎安装包32位》</font>"));
        download64Text.setText(Html.fromHtml("点击下载 <font color='#1C7BFF'>《科大讯飞语音引擎安装包64位》</font>"));

        download32Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://downloads.example/%E7%A7%91%E5%A4%A7%E8%AE%AF%E9%A3%9E%E8%AF%AD%E9%9F%B3%E5%BC%95%E6%93%8E32%E4%BD%8D.apk");
                // ACTION_VIEW on an https Uri lets whichever app handles web links perform the
                // download.
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        download64Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://downloads.example/%E8%AE%AF%E9%A3%9E%E8%AF%AD%E9%9F%B3%E5%BC%95%E6%93%8E64%E4%BD%8D.apk");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            }
        });

        // Uses the application context from AppGlobals rather than this activity, so the
        // preference object does not depend on this screen.
        final MyPreference preference = MyPreference.getInstance(AppGlobals.appContext);
        // The saved state is applied before the listener is attached, so loading it does not write
        // it straight back.
        ttsCheckBox.setChecked(preference.openTts());
        ttsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is saved at once.
                preference.setOpenTts(isChecked);
            }
        });

        copyLink32Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // getSystemService may return null; in that case nothing is put on the clipboard.
                if (clipboard != null) {
                    // 创建一个新的文本clip对象
                    ClipData clip = ClipData.newPlainText("label", "https://downloads.example/%E7%A7%91%E5%A4%A7%E8%AE%AF%E9%A3%9E%E8%AF%AD%E9%9F%B3%E5%BC%95%E6%93%8E32%E4%BD%8D.apk");
                    // 把clip对象放在剪贴板中
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(TtsActivity.this, "复制成功", Toast.LENGTH_LONG).show();
            }
        });

        copyLink64Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the same link that the 64-bit download text opens.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // 创建一个新的文本clip对象
                    ClipData clip = ClipData.newPlainText("label", "https://downloads.example/%E8%AE%AF%E9%A3%9E%E8%AF%AD%E9%9F%B3%E5%BC%95%E6%93%8E64%E4%BD%8D.apk");
                    // 把clip对象放在剪贴板中
                    clipboard.setPrimaryClip(clip);
                }
                Toast.makeText(TtsActivity.this, "复制成功", Toast.LENGTH_LONG).show();
            }
        });

    }
}
