/*
 * Binds chapter names to the rows of a RecyclerView. A tap on a row starts VideoListActivity with
 * extras naming the chapter, its folder path, the content root, the standard and the subject.
 * names and counts are read by position, and the constructor keeps the lists as given.
 */
package com.learn.toppr.b;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.learn.toppr.R;
import com.learn.toppr.VideoListActivity;

import java.util.List;

/**
 * Lists the chapters of one subject. counts is empty when chapters come from folders, and then no
 * count is shown. A tap opens the lesson list of that chapter.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ViewHolder> {
    private Activity activity;
    private List<String> names;
    private List<Integer> counts;
    private String standard;
    private String subject;
    private String basePath;
    private String subjectPath;

    public ChapterAdapter(Activity activity, List<String> names, List<Integer> counts, String standard, String subject, String basePath, String subjectPath) {
        this.activity = activity;
        this.names = names;
        this.counts = counts;
        this.standard = standard;
        this.subject = subject;
        this.basePath = basePath;
        this.subjectPath = subjectPath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String name = names.get(position);
        holder.nameView.setText(name);
        // Holders are recycled, so both branches must set the visibility; without GONE, a row
        // reused from one that showed a count would keep that count. Counts beyond the length of
        // names are never read, and rows past the end of counts hide the count.
        if (position < counts.size()) {
            holder.countView.setText(String.valueOf(counts.get(position)));
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }
        // A new listener is set on every bind so that a recycled row opens the chapter it now
        // shows, captured as the final name.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoListActivity.class);
                intent.putExtra("chapName", name);
                intent.putExtra("pathToToppr", basePath);
                // No separator is added, so subjectPath "X/Science/" and name "Light" give
                // "X/Science/Light".
                intent.putExtra("dashboardToVideoList", subjectPath + name);
                intent.putExtra("standardName", standard);
                intent.putExtra("selectedSubject", subject);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    /**
     * Caches the two text views found once when the row is inflated, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView countView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.chapter_name);
            countView = (TextView) itemView.findViewById(R.id.chapter_count);
        }
    }
}
