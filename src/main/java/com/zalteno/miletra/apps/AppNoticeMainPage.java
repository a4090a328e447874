/*
 * Shows a one-page notice screen with the privacy and security terms in the device language and a
 * single agree button. onCreate builds a PageNotice, picks its raw text resource from the language
 * code, hides the toolbar and pushes the page. Agreeing clears the FIRST_LAUNCH flag in the
 * preferences file CILaunch also uses, then starts Home and closes this screen.
 */
package com.zalteno.miletra.apps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.syletix.apm.common.android.adk.Callback;
import com.zalteno.app.AppLanguage;

import java.util.Locale;

public class AppNoticeMainPage extends CANavigationController {
    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    /**
     * Assigned in onCreate before the agree listener is attached, so the listener finds it set
     * whenever it runs.
     */
    SharedPreferences sharedPrefs = null;

    @Override
    protected int getContentViewLayout() {
        return R.layout.navigation_controller_page;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Callback hook runs before the superclass onCreate, the same order every lifecycle
        // override in this class uses.
        com.syletix.apm.common.android.adk.Callback.onCreate(this);
        super.onCreate(savedInstanceState);
        findViewById(R.id.tool_bar).setVisibility(View.GONE);

        PageNotice page = new PageNotice();
        page.setTitleLabel(getString(R.string.notice_title));
        page.setConfirm(getString(R.string.agree));
        // Opened under CILaunch's simple class name, the same file and key that
        // CILaunch.proceedToApp reads, so the flag written here decides where the next launch
        // goes.
        sharedPrefs = this.getSharedPreferences(CILaunch.class.getSimpleName(), MODE_PRIVATE);

        page.setOnClickListener(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean(FIRST_LAUNCH, false);
                editor.commit();

                Intent intent = new Intent(AppNoticeMainPage.this, Home.class);
                startActivity(intent);
                finish();

            }
        });

        // The code is compared, ignoring case, with the Locale strings zh_TW, zh_CN and ja: a code
        // of zh_tw picks the Taiwan text, while any other value, such as fr or ja_JP, falls
        // through to English.
        if (AppLanguage.getSystemLanguageCode(this).equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.toString())) {
            page.setNote(R.raw.privacy_security_term_tw);
        } else if (AppLanguage.getSystemLanguageCode(this).equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.toString())) {
            page.setNote(R.raw.privacy_security_term_cn);
        } else if (AppLanguage.getSystemLanguageCode(this).equalsIgnoreCase(Locale.JAPANESE.toString())) {
            page.setNote(R.raw.privacy_security_term_jp);
        } else {
            page.setNote(R.raw.privacy_security_term_en);
        }
        pushPage(page);

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        Callback.onPause(this);
        super.onPause();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPostCreate(android.os.Bundle)
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        Callback.onPostCreate(this);
        super.onPostCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPostResume()
     */
    @Override
    public void onPostResume() {
        Callback.onPostResume(this);
        super.onPostResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    public void onRestart() {
        Callback.onRestart(this);
        super.onRestart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        Callback.onResume(this);
        super.onResume();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    public void onStart() {
        Callback.onStart(this);
        super.onStart();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    public void onStop() {
        Callback.onStop(this);
        super.onStop();
    }


}
