/*
 * Shows the device's wallet balance and lets the user spend it on a recharge request. The balance
 * is the sum of payouts from Postback records minus the sum of amounts from Redeem records, both
 * matched on MainActivity.getDeviceId. onViewCreated wires the views and starts checkBalance,
 * which chains into checkForPostBack from its callback, and only that second callback sets
 * remaining. The recharge button runs validateEntry, which caps the amount at remaining, and then
 * saveRedeemRecord, which stores a new Redeem record and lowers the shown balance locally.
 */
package com.pelnero.freerecharge.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnero.freerecharge.MainActivity;
import com.pelnero.freerecharge.R;
import com.pelnero.freerecharge.models.Postback;
import com.pelnero.freerecharge.models.Redeem;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;

public class RedeemFragment extends Fragment{

    ImageButton rechargeButton;
    EditText mobileNumber;
    EditText operator;
    EditText amount;
    ProgressDialog progressDialog;
    ProgressDialog balanceProgressDialog;
    TextView balanceText;
    RadioButton normalRadio;
    RadioButton specialRadio;

    /**
     * Running totals in rupees: redeemed and earned are rebuilt by the two queries, and remaining
     * stays 0 until both have succeeded, so validateEntry rejects every amount until the balance
     * has loaded.
     */
    int remaining = 0;
    int redeemed = 0;
    int earned = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).setActionbarTitle(getString(R.string.redeem));
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.redeem_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("requesting for recharge..please wait for a moment");
        progressDialog.setCancelable(false);
        balanceProgressDialog = new ProgressDialog(getActivity());
        balanceProgressDialog.setMessage("getting remaing amount in your wallet..please wait for a moment");
        balanceProgressDialog.setCancelable(false);
        balanceText = (TextView) view.findViewById(R.id.balance_text);
        balanceText.setText("Wallet Bal. is Rs. 0");
        mobileNumber = (EditText) view.findViewById(R.id.mobile_number_edit);
        operator = (EditText) view.findViewById(R.id.operator_edit);
        amount = (EditText) view.findViewById(R.id.amount_edit);
        rechargeButton =(ImageButton)view.findViewById(R.id.recahrge_btn);
        normalRadio = (RadioButton) view.findViewById(R.id.normal_radio);
        specialRadio = (RadioButton) view.findViewById(R.id.special_radio);

        // The two radio buttons are kept opposite by hand: each listener sets the other to the
        // inverse state. The echoed call sets this button to the state it already has, which fires
        // no change, so the chain stops after one round.
        normalRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                specialRadio.setChecked(!isChecked);
            }
        });

        specialRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                normalRadio.setChecked(!isChecked);
            }
        });


        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(validateEntry()) {
                    saveRedeemRecord();
                }
            }
        });

        // Loads the balance each time the view is created; the blocking dialog stays up until
        // checkForPostBack finishes or either query fails.
        checkBalance();



    }

    public void checkBalance() {
        balanceProgressDialog.show();
        // Reset before summing so that a repeat call does not add the same records again.
        redeemed = 0;
        ParseQuery<Redeem> query = Redeem.getQuery();
        query.whereEqualTo("deviceId", MainActivity.getDeviceId(getActivity()));

        query.findInBackground(new FindCallback<Redeem>() {
            @Override
            public void done(List<Redeem> objects, ParseException e) {
                if (e != null) {
                    balanceProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "Failed to get balance:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                for (Redeem redeem: objects){
                    redeemed = redeemed + redeem.getAmount();
                }
                Log.e("total expand is" + redeemed,"yes");
                // Runs only after redeemed is fully summed, so the subtraction in checkForPostBack
                // sees the final spent total.
                checkForPostBack();
            }

        });
    }

    public void checkForPostBack() {
        // Reset for the same reason as redeemed, so a second run does not double the earned total.
        earned = 0;
        ParseQuery<Postback> query = Postback.getQuery();
        query.whereEqualTo("deviceId", MainActivity.getDeviceId(getActivity()));

        query.findInBackground(new FindCallback<Postback>() {
            @Override
            public void done(List<Postback> objects, ParseException e) {
                if (e != null) {
                    balanceProgressDialog.dismiss();
                    Toast.makeText(getActivity(), "Failed to get balance:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                for (Postback postback: objects){
                    earned = earned + postback.getPayout();
                }
                balanceProgressDialog.dismiss();
                // Example: payouts 30 and 50 give earned 80; with redeemed 50, remaining is 30 and
                // the text reads "Wallet Bal. is Rs. 30".
                remaining = earned - redeemed;
                balanceText.setText("Wallet Bal. is Rs. " + remaining);
            }

        });
    }


    public void saveRedeemRecord() {
        progressDialog.show();
        Redeem redeem = new Redeem();
        // validateEntry has already parsed this text as a number between 50 and remaining before
        // this method is called.
        redeem.setAmount(Integer.parseInt(amount.getText().toString()));
        redeem.setDeviceId(MainActivity.getDeviceId(getActivity()));
        redeem.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                progressDialog.dismiss();
                if(e != null){
                    Toast.makeText(getActivity(), "Failed to request:" + e.getMessage(),Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(),"Saved Successfully!!",Toast.LENGTH_SHORT).show();
                    // Deducts the saved amount on the device instead of running both queries
                    // again; the next checkBalance rebuilds the figure from the server.
                    remaining = remaining - Integer.parseInt(amount.getText().toString());
                    balanceText.setText("Wallet Bal. is Rs. " + remaining);
                }
            }
        });
    }

    /**
     * Checks the fields in a fixed order: mobile, then operator, then amount. The first failure
     * shows its own toast and ends the check. Only the lengths of mobile (at least 10 characters)
     * and operator (at least 3) are checked. Example: with remaining 100, an amount of 40 or 120
     * fails and 60 passes.
     */
    public boolean validateEntry() {
        boolean valid = false;
        if(!TextUtils.isEmpty(mobileNumber.getText().toString()) && mobileNumber.getText().toString().length() >= 10) {
            if(!TextUtils.isEmpty(operator.getText().toString()) && operator.getText().toString().length() >= 3) {
                int value = 0;
                try {
                    // On empty or non-numeric text, value stays 0, which fails the value >= 50
                    // test below.
                    value = Integer.parseInt(amount.getText().toString());
                } catch (NumberFormatException e) {
                    // Too large for an int: taken as an invalid amount below.
                }
                if(!TextUtils.isEmpty(amount.getText().toString()) && value >= 50  && value <= remaining)
                    valid = true;
                else {
                    Toast.makeText(getActivity(),"invalid amount !",Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(),"invalid operator",Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(),"invalid mobile number",Toast.LENGTH_SHORT).show();
        }

        return valid;
    }
}
