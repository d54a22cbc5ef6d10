/*
 * Computes body mass index as weight divided by height squared from two text fields and shows it
 * to two decimals. The submit handler clears the old result, checks that both fields are
 * non-empty, parses them, and reports bad input with a toast. The toolbar has the same
 * notification count button and up-arrow handling as AddFamilyActivity.
 */
package com.pritenor.cnc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class BMIActivity extends AppCompatActivity {

    TextView txtResult;
    Button btnSubmit;
    EditText txtWeight,txtHeight;
    private Toolbar mToolbar;
    /**
     * Both fields are static and shared by every instance; each call to onCreateOptionsMenu
     * overwrites them.
     */
    static Button notifCount;
    static String mNotifCount = "0";
    SharedPrefManager sharedPrefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bmi);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtWeight=(EditText)findViewById(R.id.txtWeight);
        txtHeight=(EditText)findViewById(R.id.txtHeight);
        txtResult=(TextView)findViewById(R.id.txtResult);
        btnSubmit=(Button)findViewById(R.id.btnSubmit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The result is cleared first, so a failed attempt never leaves an earlier result
                // on screen.
                txtResult.setText("");

                // Only "" and a single space count as empty. Other whitespace or non-numeric text
                // reaches parseDouble, and its NumberFormatException shows a message.
                if (!txtWeight.getText().toString().equals("") && !txtWeight.getText().toString().equals(" ")) {
                    if (!txtHeight.getText().toString().equals("") && !txtHeight.getText().toString().equals(" ")) {

                        double weight, height;
                        // Both values are parsed in one try block, so either bad value shows the
                        // same message, and the return leaves the result blank. Double.parseDouble
                        // ignores surrounding whitespace and also accepts forms such as "1e2".
                        try {
                            weight = Double.parseDouble(txtWeight.getText().toString());
                            height = Double.parseDouble(txtHeight.getText().toString());
                        } catch (NumberFormatException e) {
                            Toast.makeText(BMIActivity.this, "Please Enter Valid Weight And Height", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // No units are converted. For example, 70 and 1.75 give 70 / 3.0625 =
                        // 22.857, shown as "22.86", while a height of 175 gives about 0.0023. A
                        // zero height gives Infinity, or NaN when the weight is also zero.
                        double BMI = weight / (height * height);

                        // Every band writes the same text. Together the bands cover every number,
                        // including Infinity, which prints as "BMI : Infinity". NaN fails every
                        // comparison, so the result stays empty.
                        if (BMI < 18.0) {
                            txtResult.setText("BMI : " + String.format("%.2f", BMI));
                        } else if (BMI >= 18.0 && BMI <= 18.5) {
                            txtResult.setText("BMI : " + String.format("%.2f", BMI));
                        } else if (BMI > 18.5 && BMI < 25.0) {
                            txtResult.setText("BMI : " + String.format("%.2f", BMI));
                        } else if (BMI >= 25.0 && BMI < 30.0) {
                            txtResult.setText("BMI : " + String.format("%.2f", BMI));
                        } else if (BMI >= 30.0) {
                            txtResult.setText("BMI : " + String.format("%.2f", BMI));
                        }
                    } else {
                        Toast.makeText(BMIActivity.this, "Please Enter Height", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BMIActivity.this, "Please Enter Weight", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        // The notification item's view becomes a count button that opens NotificationActivity,
        // with the count read from SharedPrefManager each time the menu is built.
        MenuItem item1 = menu.findItem(R.id.actionbar_item).setVisible(true);
        MenuItemCompat.setActionView(item1, R.layout.notification_update_count_layout);

        notifCount = (Button) MenuItemCompat.getActionView(item1);

        mNotifCount = SharedPrefManager.getInstance(getApplicationContext()).getNotification();
        notifCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BMIActivity.this, NotificationActivity.class);
                startActivity(i);
                overridePendingTransition(R.animator.enter, R.animator.exit);
            }
        });
        menu.findItem(R.id.actionbar_item).setVisible(true);
        notifCount.setText(String.valueOf(mNotifCount));
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow goes through the back handling and then still falls through to super.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
