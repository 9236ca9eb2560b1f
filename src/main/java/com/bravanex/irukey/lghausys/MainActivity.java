/*
 * Hosts the three-tab main screen (list, settings, add) and acts on launch extras: "PassMode"
 * chooses to open details, run a mobile web login in a browser, or scan a QR code for a PC login
 * for the account at index "PassItem". QR scans from the add tab and from ListFragment return with
 * request code 31337 and open PinActivity. PC-login scans return with 31338, and the account's
 * auto-login JSON is then posted on a background thread once the scanned URL's host and scheme
 * match the account URL. contexta holds a static reference to the running instance.
 */
package com.bravanex.irukey.lghausys;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.navigationtabbar.ntb.NavigationTabBar;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    private int initTab; //어느 메뉴를 타겟으로 할 지
    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this instance, so an
     * older instance being destroyed does not clear a newer one.
     */
    public static Activity contexta;
    private AccM accountManager;
    /**
     * Read from "PassItem" only when a PassMode is given; otherwise it stays 0. loginPCWeb still
     * uses it later, after the scan returns.
     */
    private int enterItemPosition;
    private String enterItemMode;
    private ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        contexta = this;
        setActionBar();
        initUI();
        accountManager = AccM.getInstance(this);

        // Runs after initUI and the AccM lookup because the start methods use both. Unknown
        // PassMode values fall through the switch and do nothing.
        enterItemMode = getIntent().getStringExtra("PassMode");
        if(enterItemMode !=null && enterItemMode.isEmpty() == false){
            enterItemPosition = getIntent().getIntExtra("PassItem", 0);
            Log.d("SGTEST", "PassMode" + enterItemMode);
            switch (enterItemMode) {
                case "Detail":
                    startDetail();
                    break;

                case "Mobile":
                    startMobileLogin();
                    break;

                case "PC":
                    startPCLogin();
                    break;

            }
        }
    }

    /**
     * The launch intent's TabInit is applied again on every resume, so coming back to this
     * activity returns to that tab. Value 2 leaves the page unchanged; selecting page 2 would
     * start a scan through the listener set in initUI.
     */
    @Override
    public void onResume() {
        super.onResume();
        initTab = getIntent().getIntExtra("TabInit", 0);  //어느 메뉴를 타겟으로 할 지
        switch (initTab) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                break;
        }
    }


    /**
     * A missing action bar or custom view surfaces as a NullPointerException, which is caught and
     * shown as a toast instead of ending the activity.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        try {
            actionBar.setCustomView(R.layout.custom_actionbar_main);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Context.getDrawable exists only from Lollipop on, so older versions load the
            // drawable through Resources.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(this.getApplication().getResources().getDrawable(R.drawable.navi_bg));
            }else{
                actionBar.setBackgroundDrawable(getDrawable(R.drawable.navi_bg));
            }
            Toolbar parent = (Toolbar)actionBar.getCustomView().getParent();
            // Zero insets let the custom view span the full width of the toolbar.
            parent.setContentInsetsAbsolute(0, 0);
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.err_main2, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the pager and its three-tab bar, selects the starting tab from TabInit, and makes the
     * third tab start a QR scan.
     */
    private void initUI() {
        viewPager = findViewById(R.id.vp_horizontal_ntb);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        final NavigationTabBar navigationTabBar = findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.tab_list), -1)
                .title(getString(R.string.tap_list))
                .build());

        models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.tab_setting), -1)
                .title(getString(R.string.tap_setting))
                .build());

        models.add(new NavigationTabBar.Model.Builder(getResources().getDrawable(R.drawable.tab_add), -1)
                .title(getString(R.string.tap_add))
                .build());

        navigationTabBar.setModels(models);
        navigationTabBar.setViewPager(viewPager, 0);

        initTab = getIntent().getIntExtra("TabInit", 0);  //어느 메뉴를 타겟으로 할 지
        switch (initTab) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                break;
        }

        // The bar forwards the pager's page changes to this listener; landing on index 2 starts a
        // scan with request code 31337.
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                if (position == 2) {
                    IntentIntegrator appintegrator = new IntentIntegrator(MainActivity.this);
                    appintegrator.setCaptureActivity(ZxingCapture.class);
                    appintegrator.setRequestCode(31337);
                    appintegrator.setBeepEnabled(true);
                    appintegrator.setOrientationLocked(false);
                    appintegrator.setPrompt(getString(R.string.scan_description));
                    appintegrator.initiateScan();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Badges appear one at a time: 500 ms after setup, tab 0 shows its badge, then tab 1 at
        // 600 ms and tab 2 at 700 ms, because each inner delay is i * 100 ms.
        navigationTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < navigationTabBar.getModels().size(); i++) {
                    final NavigationTabBar.Model model = navigationTabBar.getModels().get(i);
                    navigationTabBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            model.showBadge();
                        }
                    }, i * 100);
                }
            }
        }, 500);
    }


    /**
     * Builds a javascript: URL that creates a form, adds one text input for each key of the
     * auto-login JSON, posts it to the account's mobile URL, then removes the form, and hands that
     * URL to any app that handles ACTION_VIEW.
     */
    private void startMobileLogin() {
        String murl = accountManager.getAccountInfo(enterItemPosition).getMurl();
        // With no stored URL the method stops before the rid is read.
        if (murl == null) {
            Toast.makeText(this, R.string.str_context_menu_login_not_found_url, Toast.LENGTH_LONG).show();
            return;
        }

        String rid = accountManager.getRid(enterItemPosition);
        // The result is spliced into the script unquoted, so it must be a JSON object for the
        // for-in loop to enumerate its fields.
        String code = new ChangeType().AutoLoginToJson(rid);
        String javaScriptUrl = "javascript:"
                + "var to = " + toJsStringLiteral(murl) + ";"
                + "var p = "   + code + ";"
                + "var myForm = document.createElement('form');"
                + "myForm.method='post' ;"
                + "myForm.action = to;"
                + "for (var k in p) {"
                + "var myInput = document.createElement('input') ;"
                + "myInput.setAttribute('type', 'text');"
                + "myInput.setAttribute('name', k) ;"
                + "myInput.setAttribute('value', p[k]);"
                + "myForm.appendChild(myInput) ;"
                + "}"
                + "document.body.appendChild(myForm) ;"
                + "myForm.submit() ;"
                + "document.body.removeChild(myForm) ;";



        // When no app accepts the view intent, a toast is shown instead of an uncaught exception.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(javaScriptUrl)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.str_context_menu_login_no_browser, Toast.LENGTH_LONG).show();
        }

    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == ':' || c == '/' || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append('\'');
        return sb.toString();
    }

    /**
     * Request code 31338 separates this scan from the add scans (31337), so onActivityResult sends
     * its text to loginPCWeb instead of PinActivity.
     */
    private void startPCLogin() {
        IntentIntegrator appintegrator = new IntentIntegrator(MainActivity.this);
        appintegrator.setCaptureActivity(ZxingCapture.class);
        appintegrator.setRequestCode(31338);
        appintegrator.setBeepEnabled(true);
        appintegrator.setOrientationLocked(false);
        appintegrator.setPrompt(getString(R.string.scan_description));
        appintegrator.initiateScan();
    }


    private void loginPCWeb(String url) {
        if(url == null)
        { Toast.makeText(this, R.string.str_context_menu_login_not_found_url, Toast.LENGTH_LONG).show(); return;}

        // The code is posted only to the scheme and host of the account's own URL.
        String murl = accountManager.getAccountInfo(enterItemPosition).getMurl();
        // A null account URL is parsed as an empty string, which has no host, so the check below
        // rejects every target.
        Uri home = Uri.parse(murl == null ? "" : murl);
        Uri target = Uri.parse(url);
        // Host is compared ignoring case, and scheme must also match. For example, an account URL
        // with scheme https and a scanned URL with scheme http on the same host is rejected.
        // String.valueOf turns a null home scheme into "null" rather than throwing.
        if (home.getHost() == null || !home.getHost().equalsIgnoreCase(target.getHost())
                || !String.valueOf(home.getScheme()).equalsIgnoreCase(target.getScheme())) {
            Toast.makeText(this, R.string.str_context_menu_login_wrong_url, Toast.LENGTH_LONG).show();
            return;
        }


        String rid = accountManager.getRid(enterItemPosition);
        String code = new ChangeType().AutoLoginToJson(rid);

        // The network post runs off the main thread; failures come back to the UI through
        // runOnUiThread.
        new PCLoginThread(url, code).start();
    }

    /**
     * Opens DetailActivity for the account index from the launch intent, passed as the "position"
     * extra.
     */
    private void startDetail() {
        Intent intent = new Intent(this,DetailActivity.class);
        intent.putExtra("position",enterItemPosition);

        startActivity(intent);

    }

    /**
     * Inner, non-static class so it can call the activity's runOnUiThread and getBaseContext; it
     * keeps a reference to the activity while it runs.
     */
    public class PCLoginThread extends Thread {

        private String url, code;

        public PCLoginThread(String url, String code) {
            this.url = url;
            this.code = code;
        }

        @Override
        public void run() {
            try {
                // A null response counts as failure and shows the same toast as an
                // IllegalStateException; a successful post shows nothing.
                if (new HttpConnectToJson().SendPostJson(url, code) == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), R.string.str_context_menu_login_error_url, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (IllegalStateException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), R.string.str_context_menu_login_error_url, Toast.LENGTH_LONG).show();

                    }
                });
            }


        }
    }


    /**
     * Cancelled scans and results without data are ignored for both request codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 31338) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // 결과값 받아서 로그인 모듈 실행.
                    String url = data.getStringExtra("SCAN_RESULT");
                    loginPCWeb(url);
                }
            }
        } else if (requestCode == 31337) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Scans from the add tab or from ListFragment arrive here; the scanned text
                    // goes straight to PinActivity.
                    pinShow(data.getStringExtra("SCAN_RESULT"));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (contexta == this) {
            contexta = null;
        }
    }

    /**
     * Despite the parameter name, the raw scan string is forwarded under Utils.RESULT_QRCODE_EXTRA
     * without any conversion.
     */
    private void pinShow(String hex) {
        Intent intent = new Intent(MainActivity.this, PinActivity.class);
        intent.putExtra(Utils.RESULT_QRCODE_EXTRA, hex);
        startActivity(intent);
    }

}
