/*
 * Hosts the registration and account-binding screen by swapping a phone-based or email-based
 * fragment into fragContainer. onCreate reads the country code and mode from the launching intent,
 * finds the header views, and then lets showFragment pick a fragment. The chosen fragment gets
 * that country code and the current mode as its arguments. In the two bind modes the show methods
 * keep useType and the title matching whichever fragment is shown, and bindSuccessful hands a
 * bound account back to the caller as an activity result.
 */
package com.landalia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtatro.R;
import com.landalia.entity.Account;
import com.landalia.entity.CountryCode;
import com.landalia.fragment.RegisterByEmailFrag;
import com.landalia.fragment.RegisterByPhoneFrag;
import com.landalia.global.AccountPersist;
import com.landalia.utils.Utils;
import com.landalia.widget.ConfirmOrCancelDialog;


public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    RegisterByPhoneFrag phoneFrag;
    RegisterByEmailFrag emailFrag;
    CountryCode.CountryCodeBean countryCode;
    Context mContext;
    ImageView iv_back;
    TextView titleTV;
    // 0 = register, 1 = bind phone, 2 = bind email
    int useType = 0;
    /**
     * Result code that bindSuccessful sends back whenever a non-null account was bound.
     */
    public static final int WECHAT_BIND_RESULT_CODE = 5;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        mContext = this;
        setContentView(R.layout.activity_register);
        initData();
        initCompenet();
        // Must come after initData and initCompenet, because showFragment dereferences countryCode
        // and, in the bind modes, titleTV.
        showFragment();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only showFragment runs again, so the fragment is rebuilt from the country code and mode
        // read at creation; extras on the new intent are not read here.
        showFragment();
    }

    public void initCompenet() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        titleTV = (TextView) findViewById(R.id.title_tv);
        iv_back.setOnClickListener(this);

    }

    private void initData() {
        countryCode = (CountryCode.CountryCodeBean) getIntent().getSerializableExtra("countryCode");
        useType = getIntent().getIntExtra("type", 0);
    }

    private void showFragment() {

        // countryCode comes from the launching intent, and if that extra is missing this call
        // throws NullPointerException. A useType outside 0 to 2 shows no fragment at all.
        boolean supportPhone = Utils.isSupportPhoneRegister(countryCode.getCountryCode());
        if (useType == 0) {
            if (supportPhone) {
                showRegisterByPhoneFrag(countryCode);
            } else {
                showRegisterByEmailFrag(countryCode);
            }
        } else if (1 == useType) {
            titleTV.setText(getString(R.string.phone_bind_account));
            showRegisterByPhoneFrag(countryCode);
        } else if (2 == useType) {
            titleTV.setText(getString(R.string.email_bind_account));
            showRegisterByEmailFrag(countryCode);
        }

    }

    public void setCurrentTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        }
    }

    public void showRegisterByPhoneFrag(CountryCode.CountryCodeBean countryCode) {
        // In register mode useType stays 0. In either bind mode it becomes 1, so switching from
        // email to phone keeps the mode, the bundle and the title in step. Example: on the
        // bind-email screen (2), showing the phone fragment sets useType to 1 before it is put
        // into the bundle.
        if (useType != 0) {
            useType = 1;
            setCurrentTitle(getString(R.string.phone_bind_account));
        }
        phoneFrag = new RegisterByPhoneFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("countryCode", countryCode);
        bundle.putInt("type", useType);
        phoneFrag.setArguments(bundle);
        replaceFragment(R.id.fragContainer, phoneFrag);
    }

    public void replaceFragment(int layoutId, Fragment frag) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.fragContainer, frag);
            // Allowing state loss lets the swap run even after the activity state was saved, as
            // can happen when onNewIntent fires, instead of throwing; any failure is only logged
            // by the catch below.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRegisterByEmailFrag(CountryCode.CountryCodeBean countryCode) {
        if (useType != 0) {
            useType = 2;
            setCurrentTitle(getString(R.string.email_bind_account));
        }
        emailFrag = new RegisterByEmailFrag();
        Bundle bundle = new Bundle();
        bundle.putSerializable("countryCode", countryCode);
        bundle.putInt("type", useType);
        emailFrag.setArguments(bundle);
        replaceFragment(R.id.fragContainer, emailFrag);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                final ConfirmOrCancelDialog confirmOrCancelDialog = new ConfirmOrCancelDialog(mContext);
                // Both bind modes use the quit_bind title, while register mode keeps the dialog's
                // own title.
                if (1 == useType ||
                        2 == useType) {
                    confirmOrCancelDialog.setTitle(R.string.quit_bind);
                }
                confirmOrCancelDialog.setOnNoClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmOrCancelDialog.dismiss();
                    }
                });
                confirmOrCancelDialog.setOnYesClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RegisterActivity.this.finish();
                    }
                });
                confirmOrCancelDialog.show();
                break;
        }

    }

    @Override
    public int getActivityInfoId() {
        return 87;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public void bindSuccessful(Account acc, int accountType) {
        // A null account closes the screen without setting any result.
        if (acc == null) {
            finish();
        } else {
            AccountPersist.getInstance().setActiveAccount(this, acc);
            // Reuses the launching intent, so the caller gets back its original extras with type
            // overwritten by accountType.
            Intent intent = getIntent();
            intent.putExtra("type", accountType);
            setResult(WECHAT_BIND_RESULT_CODE, intent);
            finish();
        }
    }
}
