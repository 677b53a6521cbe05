/*
 * Reads a course map, a JSON file under Maps in the content folder, and flattens parts of it into
 * lists that callers fetch as ContentLists. Each load method first takes the parsed map cached on
 * VideoApplication and reads and caches the file only when none is cached. It then fills its own
 * fields, so the matching getter must be called after that load. A failure during a load is logged
 * and leaves that load's lists empty instead of propagating.
 */
package com.learn.toppr;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonFileReader {
    /**
     * Filled by loadSubjectSummary: chapter names and, at the same index, each chapter's lesson
     * count.
     */
    private ArrayList<String> chapterNames;
    private ArrayList<Integer> lessonCounts;
    /**
     * Filled by loadVideoList: for each lesson, at the same index, the video file, its display
     * name and its id.
     */
    private ArrayList<File> videoFiles;
    private ArrayList<String> displayNames;
    private ArrayList<String> videoIds;
    private ArrayList<String> subjectKeys;

    /**
     * Wraps the current lists without copying; before loadSubjectSummary runs, both are null.
     */
    public ContentLists getSummary() {
        return new ContentLists(lessonCounts, chapterNames);
    }

    public ContentLists getVideoContent() {
        return new ContentLists(videoFiles, displayNames, videoIds);
    }

    public ContentLists getSubjectKeys() {
        return new ContentLists(subjectKeys);
    }

    /**
     * Fills chapterNames and lessonCounts for one subject in file order, e.g. chapters A with 3
     * lessons and B with 5 give names [A, B] and counts [3, 5].
     */
    public void loadSubjectSummary(Context context, String standardName, String subject, String topprPath) {
        try {
            VideoApplication application = (VideoApplication) context.getApplicationContext();
            JSONObject json = application.getJsonData();
            // A cached map is used whatever standardName is passed; standardName only picks the
            // file when nothing is cached yet.
            if (json == null) {
                String jsonText = readTextFile(topprPath + "/Maps/" + standardName);
                json = new JSONObject(jsonText);
                application.setJsonData(json);
            }
            chapterNames = new ArrayList<>();
            lessonCounts = new ArrayList<>();
            // Expects {"json": {subject: [{name, lessons: [...]}]}}. A missing key throws, and
            // both lists are then left empty.
            JSONArray levelZeroArray = json.getJSONObject("json").getJSONArray(subject);
            for (int chapterIndex = 0; chapterIndex < levelZeroArray.length(); chapterIndex++) {
                JSONObject jsonLevelZero = levelZeroArray.getJSONObject(chapterIndex);
                chapterNames.add(jsonLevelZero.getString("name").toString());
                lessonCounts.add(jsonLevelZero.getJSONArray("lessons").length());
            }

        } catch (Exception ex) {
            Log.e("No json found", "Json parsing error: " + ex.getMessage());
            // Fresh lists replace any partly filled ones, so a failure between adding a name and
            // its count cannot leave the two lists at different lengths.
            chapterNames = new ArrayList<>();
            lessonCounts = new ArrayList<>();
        }
    }

    /**
     * Collects the lessons of the named chapter in the subject and builds each video path as
     * topprPath/Videos/storedName. Every chapter with a matching name contributes, so duplicate
     * chapter names concatenate their lessons. A lesson missing storedName, displayName or id
     * aborts the whole load into empty lists.
     */
    public void loadVideoList(Context context, String standardName, String subject, String chapter, String topprPath) {
        try {
            VideoApplication application = (VideoApplication) context.getApplicationContext();
            JSONObject jsonData = application.getJsonData();
            if (jsonData == null) {
                String jsonText = readTextFile(topprPath + "/Maps/" + standardName);
                jsonData = new JSONObject(jsonText);
                application.setJsonData(jsonData);
            }
            videoFiles = new ArrayList<>();
            displayNames = new ArrayList<>();
            videoIds = new ArrayList<>();
            // Lists the lessons of the subject's chapter whose "name" is chapter.
            JSONArray levelZeroJson = jsonData.getJSONObject("json").getJSONArray(subject);
            for (int index = 0; index < levelZeroJson.length(); index++) {
                JSONObject levelZero = levelZeroJson.getJSONObject(index);
                if (!levelZero.getString("name").equals(chapter)) {
                    continue;
                }
                JSONArray levelFirstJson = levelZero.getJSONArray("lessons");
                for (int valIndex = 0; valIndex < levelFirstJson.length(); valIndex++) {
                    JSONObject jsonObject = levelFirstJson.getJSONObject(valIndex);
                    videoFiles.add(new File(topprPath + "/Videos/" + jsonObject.getString("storedName").toString()));
                    displayNames.add(jsonObject.getString("displayName").toString());
                    videoIds.add(jsonObject.getString("id").toString());
                }
            }
        } catch (Exception ex) {
            Log.e("No json found", "Json parsing error: " + ex.getMessage());
            videoFiles = new ArrayList<>();
            displayNames = new ArrayList<>();
            videoIds = new ArrayList<>();
        }
    }

    public void loadSubjectKeys(Context context, String standardName, String topprPath) {
        try {
            VideoApplication application = (VideoApplication) context.getApplicationContext();
            JSONObject json = application.getJsonData();
            if (json == null) {
                String jsonText = readTextFile(topprPath + "/Maps" + File.separator + standardName);
                json = new JSONObject(jsonText);
                application.setJsonData(json);
            }
            subjectKeys = new ArrayList<>();
            // names() returns null for an object with no keys, so an empty json object makes the
            // length call throw into the catch, which leaves subjectKeys empty.
            JSONArray jsonKeys = json.getJSONObject("json").names();
            for (int index = 0; index < jsonKeys.length(); index++) {
                subjectKeys.add(jsonKeys.get(index).toString());
            }

        } catch (Exception ex) {
            Log.e("No json found", "Json parsing error: " + ex.getMessage());
            subjectKeys = new ArrayList<>();
        }
    }

    /**
     * Returns the whole file with every line ending in a newline, so a file without a final
     * newline gains one. It returns null after printing the error message when the file cannot be
     * opened or read.
     */
    public static String readTextFile(String planPath) {
        StringBuilder myText = null;
        String planLine;
        // Decodes with the platform default charset. The file is closed on every outcome.
        try (FileInputStream fis = new FileInputStream(planPath);
             BufferedReader in = new BufferedReader(new InputStreamReader(fis))) {
            planLine = in.readLine();
            myText = new StringBuilder();
            while (planLine != null) {
                myText.append(planLine).append("\n");
                planLine = in.readLine();
            }
            return myText.toString();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return null;
    }
}
