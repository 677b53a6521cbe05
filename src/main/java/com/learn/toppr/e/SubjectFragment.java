/*
 * Lists the chapters of one subject for a given standard in a RecyclerView. onCreate works out the
 * chapter names, and the counts when available, either from the directories under the subject
 * folder or from a JSON summary; AppUtils.mapsExist decides which. onCreateView then hands those
 * lists and the paths to a ChapterAdapter. If the subject folder cannot be listed, the fragment
 * switches to NoSDCardActivity and finishes the host activity.
 */
package com.learn.toppr.e;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.learn.toppr.NoSDCardActivity;
import com.learn.toppr.ContentLists;
import com.learn.toppr.JsonFileReader;
import com.learn.toppr.R;
import com.learn.toppr.b.ChapterAdapter;
import com.learn.toppr.k.AppUtils;
import com.learn.toppr.k.DebugLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends Fragment {
    /**
     * Stays an empty list when chapters come from directories; only the JSON path fills it.
     */
    private List<Integer> chapterCounts;
    private List<String> chapterNames;
    private File[] chapterDirs;
    private RecyclerView recyclerView;
    private String standard;
    private String basePath;
    private String subject;
    private String subjectPath;

    public SubjectFragment() {
        this.chapterNames = new ArrayList<String>();
        this.chapterCounts = new ArrayList<Integer>();
    }

    /**
     * Packs the arguments into the bundle that onCreate reads back, so the values survive the
     * system recreating the fragment.
     */
    public static SubjectFragment newInstance(final String subject, final String pathToToppr,final String standard) {
        final SubjectFragment fragment = new SubjectFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("selectedSubject", subject);
        bundle.putString("pathToToppr", pathToToppr);
        bundle.putString("standardName", standard);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = this.getArguments();
        this.subject = arguments.getString("selectedSubject");
        this.basePath = arguments.getString("pathToToppr");
        this.standard = arguments.getString("standardName");
        // Joins the parts with slashes and adds a trailing one: base "b", standard "10" and
        // subject "Physics" give "b/10/Physics/".
        this.subjectPath = this.basePath + "/" + this.standard + "/" + this.subject + "/";
        if(!AppUtils.mapsExist(this.basePath)){
            // Only subdirectories count as chapters and plain files are skipped. File.listFiles
            // gives no ordering guarantee, so chapter order follows the file system.
            this.chapterDirs = new File(this.subjectPath).listFiles(new FileFilter() {
                @Override
                public boolean accept(final File file) {
                    return file.isDirectory();
                }
            });

            // listFiles returns null when the path is missing, is not a directory or cannot be
            // read, and that case is treated as the storage card being unavailable.
            if(this.chapterDirs == null) {
                final Intent i = new Intent(SubjectFragment.this.getActivity(), NoSDCardActivity.class);
                DebugLog.debug(SubjectFragment.this.getActivity().getApplicationContext(), "Activity Changed", "Sd card not available");
                SubjectFragment.this.startActivity(i);
                SubjectFragment.this.getActivity().finish();
            }

            else {
                for (final File f : SubjectFragment.this.chapterDirs) {
                    SubjectFragment.this.chapterNames.add(f.getName());
                }
            }
        }
        else{
            // Both lists are replaced with the ones from the summary, so names and counts come
            // from the same source on this path.
            final JsonFileReader reader = new JsonFileReader();
            try {
                reader.loadSubjectSummary(this.getActivity().getApplicationContext(), this.standard, this.subject, this.basePath);
                final ContentLists contentLists = reader.getSummary();
                SubjectFragment.this.chapterNames = contentLists.getNames();
                SubjectFragment.this.chapterCounts = contentLists.getCounts();
                if (this.chapterNames != null && this.chapterNames.size() > 0) {
                    DebugLog.debug(SubjectFragment.this.getActivity().getApplicationContext(), "Chapter Name", "Getting from Json");
                    DebugLog.print(SubjectFragment.this.getActivity().getApplicationContext(), this.chapterNames);
                }
            }
            catch (Exception ex) {
                // On any failure the error is only logged, and the fragment carries on with
                // whatever lists it holds, at worst the empty ones from the constructor.
                DebugLog.error(SubjectFragment.this.getActivity().getApplicationContext(), "Chapter Name", "Chapter list loading failed from JSON");
            }
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_subject, container, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        // Relies on onCreate having filled the lists first; the lists are passed to the adapter as
        // they stand.
        final RecyclerView.Adapter recyclerViewAdapter = new ChapterAdapter(this.getActivity(), this.chapterNames, this.chapterCounts, this.standard, this.subject, this.basePath, this.subjectPath);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        this.recyclerView.setAdapter(recyclerViewAdapter);
        return view;
    }
}
