/*
 * Shows the terms of service from the bundled asset docs/dc_tos.html as HTML-formatted text in a
 * TextView, with the action bar's up button acting as Back.
 */
package com.talbebex.privatewifi;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.privatewifi.datacompress.hybrid.R;

import app.log.AppLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TermsActivity extends Activity {

    /**
     * Reads the asset line by line and appends a newline after each line. Any line separator
     * becomes "\n", and a non-empty file always ends with one. The reader uses the platform
     * default charset.
     */
    public String readAssetFile(String filename) throws IOException {
        InputStream in = getAssets().open(filename);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        StringBuilder out = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line);
            out.append("\n");
        }
        reader.close();
        String contents = out.toString();
        in.close();
        return contents;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms);

        ActionBar home = getActionBar();
        home.setDisplayHomeAsUpEnabled(true);

        try {

	        String data = readAssetFile("docs/dc_tos.html");
	        TextView textView = (TextView) findViewById(R.id.terms_textview);
	        textView.setText(Html.fromHtml(data));
	        
        } catch (Exception e) {
	        // Any failure, including a missing asset, leaves the text view empty and only logs a
	        // debug message.
	        AppLog.debug("Can't load terms file.");
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            // Go back to previous Activity on back press.
        	super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
	}
}
