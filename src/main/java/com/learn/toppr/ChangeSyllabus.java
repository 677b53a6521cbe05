/*
 * Lets the user pick which JSON map file in the Maps folder under the base path from the intent
 * drives the app, either a board standard or an exam track, and saves that choice to the "maps"
 * preferences. onCreate restores the previous choice from those preferences, turns the Maps files
 * into two option lists plus fileNameMap, and wires two tap-to-expand rows to cards that hold
 * those lists. Picking "Board" opens the standard list, while picking an exam entry skips it. The
 * save button asks for confirmation. selectedFileName then turns the visible labels back into a
 * file name, which is stored before the dashboard starts and this screen finishes.
 */
package com.learn.toppr;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.learn.toppr.k.AppUtils;
import com.learn.toppr.k.DebugLog;
import com.learn.toppr.b.TickSpinnerAdapter;
import com.learn.toppr.v2.BaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChangeSyllabus extends BaseActivity {
    private RelativeLayout contentLayout1;
    private RelativeLayout contentLayout2;
    private ListView syllabusList;
    private ListView standardList;
    private CardView syllabusCard;
    private CardView standardCard;
    private CardView examCard;
    private TextView syllabusText;
    private TextView standardText;
    private Button saveButton;
    private TextView toolbarText;
    private String pathToToppr;
    private Toolbar toolbar;
    /**
     * File name that was saved under the "name" key when this screen opened, or null when nothing
     * has been chosen yet.
     */
    private String selectedName;
    /**
     * Maps each name shown in the standard list to its full file name in the Maps folder, so a
     * choice can be turned back into a file. The exam file is stored once under its own stripped
     * name, and selectedFileName uses that key for every exam entry.
     */
    private Map<String, String> fileNameMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.p_syllabus_spinners);
        contentLayout1 = (RelativeLayout) findViewById(R.id.content1);
        contentLayout2 = (RelativeLayout) findViewById(R.id.content2);
        syllabusList = (ListView) findViewById(R.id.listView1);
        standardList = (ListView) findViewById(R.id.listView2);
        syllabusCard = (CardView) findViewById(R.id.card_view2);
        standardCard = (CardView) findViewById(R.id.card_view3);
        examCard = (CardView) findViewById(R.id.card_view4);
        syllabusText = (TextView) contentLayout1.findViewById(R.id.text1);
        standardText = (TextView) contentLayout2.findViewById(R.id.text1);
        saveButton = (Button) findViewById(R.id.saveButton);
        toolbarText = (TextView) findViewById(R.id.toolbar_text);
        // Base folder for the map files. It is read before any listing, because listMapFiles
        // builds its path from it, and it is forwarded to the dashboard on save.
        pathToToppr = getIntent().getExtras().getString("pathToToppr");

        toolbar = (Toolbar) findViewById(R.id.change_syllabus_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitleTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences pref = getSharedPreferences("maps", MODE_PRIVATE);
        selectedName = pref.getString("name", null);

        // Restores the labels for the saved choice. A standard file shows "Board" with the
        // standard row visible and the file's stripped name in it. The exam file shows the saved
        // exam entry instead.
        if (selectedName != null) {

            if (!selectedName.equalsIgnoreCase("EXAM.json")) {
                syllabusText.setText("Board");
                standardCard.setVisibility(View.VISIBLE);
                standardText.setText(AppUtils.stripExtension(selectedName));
            } else {
                String examName = pref.getString("exam", null);
                syllabusText.setText(AppUtils.stripExtension(examName));
            }
        }

        // Sets the toolbar title from the map files. It runs after the base path is read, since
        // the listing depends on it.
        showSyllabusName();

        // A missing or unreadable Maps directory gives an empty listing, so nothing is offered.
        File[] listFiles = listMapFiles();

        final List<String> syllabusNames = new ArrayList<String>();
        final List<String> displayNames = new ArrayList<String>();
        boolean syllabusListCreated = false;
        // Each file counts as the exam file when its stripped name starts with the exam name's
        // stripped form, and as a board standard otherwise. "Board" is added only once, at the
        // place where the first standard file falls in the listing, and it is added at all only
        // when at least one standard file exists.
        for (File file : listFiles) {
            String displayName = AppUtils.stripExtension(file.getName());
            if (!displayName.startsWith(AppUtils.stripExtension("EXAM.json"))) {
                displayNames.add(displayName);
                fileNameMap.put(displayName, file.getName());
                if (!syllabusListCreated) {
                    syllabusNames.add("Board");
                    syllabusListCreated = true;
                }
            } else {
                // readFileTypes returns an empty list when the file can't be parsed or has no
                // "type".
                List<String> examList = readFileTypes(file);
                // The exam file's "type" entries become exam choices in the first list, next to
                // "Board", so a type of "A,B" adds "A" and "B" as separate choices.
                syllabusNames.addAll(examList);
                fileNameMap.put(displayName, file.getName());
            }
        }

        // Tapping the first row toggles its card. Opening the card builds a fresh adapter from the
        // current label and the options, and closes the standard card so only one list shows at a
        // time.
        contentLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syllabusCard.isShown()) {
                    syllabusCard.setVisibility(View.GONE);

                } else {
                    TickSpinnerAdapter adapter = new TickSpinnerAdapter(getApplicationContext(), syllabusText.getText().toString(), syllabusNames.toArray(new String[syllabusNames.size()]));
                    syllabusList.setAdapter(adapter);
                    syllabusCard.setVisibility(View.VISIBLE);
                    examCard.setVisibility(View.GONE);
                }
            }
        });
        syllabusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                syllabusCard.setVisibility(View.GONE);
                syllabusText.setText(syllabusNames.get(position));
                // Choosing "Board" opens the standard list at once through performClick and hides
                // save until a standard is picked. Choosing an exam entry hides the standard row
                // and allows saving straight away.
                if (syllabusNames.get(position).equalsIgnoreCase("Board")) {
                    standardCard.setVisibility(View.VISIBLE);
                    contentLayout2.performClick();
                    setSaveButtonVisible(false);
                } else {
                    standardCard.setVisibility(View.GONE);
                    setSaveButtonVisible(true);
                }
            }
        });
        standardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                syllabusCard.setVisibility(View.GONE);
                examCard.setVisibility(View.GONE);
                // Positions index displayNames, the same list the adapter was built from in the
                // second row's click handler.
                standardText.setText(displayNames.get(position));
                setSaveButtonVisible(true);
            }
        });
        // Works like the first row: it toggles the standard card and closes the syllabus card when
        // opening.
        contentLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (examCard.isShown()) {
                    examCard.setVisibility(View.GONE);
                } else {
                    syllabusCard.setVisibility(View.GONE);
                    TickSpinnerAdapter adapter = new TickSpinnerAdapter(getApplicationContext(), standardText.getText().toString(), displayNames.toArray(new String[displayNames.size()]));
                    standardList.setAdapter(adapter);
                    examCard.setVisibility(View.VISIBLE);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    private void setSaveButtonVisible(boolean flag) {
        if (flag) {
            saveButton.setVisibility(View.VISIBLE);
        } else {
            saveButton.setVisibility(View.GONE);
        }
    }

    private void showConfirmDialog() {
      final Dialog dialog = new Dialog(this);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.f_confirm_syllabus);
        dialog.findViewById(R.id.change_syllabus_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.change_syllabus_close_button).setTag(dialog);

        dialog.findViewById(R.id.change_syllabus_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialog.dismiss();
                // Saves the file name under "name". For the exam file, the chosen entry's label is
                // saved under "exam". Otherwise putString with null removes that key. commit
                // writes synchronously, so the values are stored before the dashboard is started.
                SharedPreferences.Editor editor = getSharedPreferences("maps", MODE_PRIVATE).edit();
                String name = selectedFileName();
                editor.putString("name", name);
                if (name.equalsIgnoreCase("EXAM.json")) {
                    editor.putString("exam", syllabusText.getText().toString());
                } else {
                    editor.putString("exam", null);
                }
                editor.commit();
                ((VideoApplication) (getApplicationContext())).setJsonData(null);
                Intent intent = new Intent(ChangeSyllabus.this, VideoDashboardActivity.class);
                intent.putExtra("standardName", name);
                // mapAvailable is worked out again from the folder rather than assumed true.
                intent.putExtra("mapAvailable", AppUtils.mapsExist(pathToToppr));
                intent.putExtra("pathToToppr", pathToToppr);
                startActivity(intent);
                Toast.makeText(getApplicationContext(), getString(R.string.change_syllabus_changes_saved), Toast.LENGTH_LONG).show();
                finish();

            }
        });
        dialog.findViewById(R.id.change_syllabus_confirm_button).setTag(dialog);
        dialog.show();

    }

    // Shows the syllabus named in the first map file
    private void showSyllabusName() {
        // Only the first listed file is read, because the loop breaks after one pass, so the title
        // is that file's "syllabus" value. A read or parse failure is logged and leaves the
        // toolbar text as it was.
        if (AppUtils.mapsExist(pathToToppr)) {
            try {
                File[] listFiles = listMapFiles();
                for (int i = 0; i < listFiles.length; i++) {
                    String jsonString = JsonFileReader.readTextFile(listFiles[i].getAbsolutePath().toString());
                    JSONObject jobj = new JSONObject(jsonString);
                    toolbarText.setText(jobj.getString("syllabus"));
                    break;
                }
            } catch (Exception e) {
                DebugLog.logException(getApplicationContext(), e);
            }
        }
    }

    /**
     * Turns the labels back into a file name through fileNameMap. When the standard row is shown,
     * the standard label is the key. Otherwise the key is the exam file's stripped name, or the
     * standard label when the first label reads "Board". A label with no entry in the map gives
     * null.
     */
    private String selectedFileName() {
        if (standardCard.isShown()) {
            return fileNameMap.get(standardText.getText().toString());
        } else {
            String key = AppUtils.stripExtension("EXAM.json");
            if (syllabusText.getText().toString().equalsIgnoreCase("Board")) {
                key = standardText.getText().toString();
            }
            return fileNameMap.get(key);
        }
    }

    private File[] listMapFiles() {
        // Only regular files directly in pathToToppr/Maps are returned; subdirectories are
        // skipped. listFiles gives null for a missing or unreadable directory, taken as empty.
        File dir = new File(pathToToppr + "/" + "Maps");
        File[] listFiles = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {

                return pathname.isFile();
            }
        });
        return listFiles != null ? listFiles : new File[0];
    }

    /**
     * Splits the "type" string on commas without trimming, so "A, B" gives "A" and " B" as two
     * separate entries.
     */
    private List<String> readFileTypes(File file) {
        String jsonString = JsonFileReader.readTextFile(file.getAbsolutePath());
        List<String> types = new ArrayList<String>();
        try {
            JSONObject jobj = new JSONObject(jsonString);
            String type = jobj.getString("type");
            types = new ArrayList<String>(Arrays.asList(type.split(",")));
        } catch (Exception e) {
            DebugLog.logException(getApplicationContext(), e);
        }
        return types;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home arrow acts as back, and any other item is passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);


        }
        return true;
    }
}
