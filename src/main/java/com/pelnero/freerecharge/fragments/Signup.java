/*
 * Collects a name, email and phone number, validates them, and saves them as a Login record tagged
 * with this device's ANDROID_ID, URL-encoded. SplashFragment looks up Login records with the same
 * encoded id, so once this save succeeds, later launches skip signup. On success the callback
 * stores the login flag and user name in ConfigUtil and replaces the content area with
 * OfferFragment, registering it with MainActivity first. On failure it shows a toast and the form
 * stays on screen.
 */
package com.pelnero.freerecharge.fragments;

import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pelnero.freerecharge.MainActivity;
import com.pelnero.freerecharge.R;
import com.pelnero.freerecharge.models.Login;
import com.pelnero.freerecharge.util.ConfigUtil;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Signup extends Fragment {

    EditText nameEdit;
    EditText numberEdit;
    EditText emailEdit;
    Button signUp;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).setActionbarTitle(getString(R.string.signup));
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.signup_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEdit = (EditText) view.findViewById(R.id.editTextName);
        numberEdit = (EditText)view.findViewById(R.id.editTextNumber);
        emailEdit = (EditText)view.findViewById(R.id.editTextEmail);
        signUp = (Button)view.findViewById(R.id.signup);
        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidForm()){
                    Login login = ParseObject.create(Login.class);
                    login.setName(nameEdit.getText().toString());
                    login.setEmail(emailEdit.getText().toString());
                    login.setNumber(numberEdit.getText().toString());
                    login.setDeviceId(getDeviceId());
                    login.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                // Sets the flag before switching screens; SplashFragment checks it
                                // first and skips its server lookup when it is set.
                                ConfigUtil.setLogin(true);
                                // Reads the name field again when the save finishes, not the value
                                // that was saved.
                                ConfigUtil.setUserName(nameEdit.getText().toString());
                                Fragment fragment = new OfferFragment();
                                ((MainActivity) getActivity()).setCurrentFragment(fragment);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.data_content, fragment, OfferFragment.class.getSimpleName()).commit();
                            } else
                                Toast.makeText(getActivity(), "Error during signup, please try again later", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Encodes the id as URL form data so it matches the value SplashFragment searches for. UTF-8
     * is a charset every Java platform must support, so the fallback to the raw id is not expected
     * to run.
     */
    private String getDeviceId() {
        String deviceId;
        try {
            deviceId = URLEncoder.encode(Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            deviceId = Settings.Secure.getString(getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Empty or null input returns false before the pattern runs; otherwise the whole text must
     * match Patterns.EMAIL_ADDRESS.
     */
    public final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Uses matches(), so the whole string must fit Patterns.PHONE, not just part of it.
     */
    private boolean isValidMobile(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Checks name, then email, then number, and shows a toast only for the first field that fails.
     * The name needs at least 3 characters. The number needs at least 10 characters and must also
     * match the phone pattern; for example "12345" fails on length alone.
     */
    private boolean isValidForm(){

        boolean valid = false;
        if(!TextUtils.isEmpty(nameEdit.getText().toString()) && nameEdit.getText().toString().length() >= 3) {
            if(!TextUtils.isEmpty(emailEdit.getText().toString()) && isValidEmail(emailEdit.getText())) {
                if(!TextUtils.isEmpty(numberEdit.getText().toString()) && numberEdit.getText().toString().length() >= 10 && isValidMobile(numberEdit.getText().toString()))
                    valid = true;
                else {
                    Toast.makeText(getActivity(),"please insert valid number !",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(),"please insert valid email !",Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(),"please insert valid name !",Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

}
