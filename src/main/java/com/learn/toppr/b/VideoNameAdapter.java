/*
 * Binds lesson names to RecyclerView rows and, on a tap, starts VideoPlayerActivity with the
 * lesson's full file path and the content root. The row count comes from names, so files must hold
 * at least as many entries. The constructor keeps only activity, files, names and rootPath.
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
import com.learn.toppr.VideoPlayerActivity;

import java.io.File;
import java.util.List;

/**
 * Lists the lessons of one chapter by name. files and names are index-aligned; ids is empty when
 * the lessons come from a folder. A tap plays that lesson's file; playing needs neither the ids,
 * the chapter nor its folder.
 */
public class VideoNameAdapter extends RecyclerView.Adapter<VideoNameAdapter.ViewHolder> {
    private Activity activity;
    private List<File> files;
    private List<String> names;
    private String rootPath;

    public VideoNameAdapter(Activity activity, List<File> files, List<String> names, List<String> ids, String chapter, String dir, String rootPath) {
        this.activity = activity;
        this.files = files;
        this.names = names;
        this.rootPath = rootPath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final File file = files.get(position);
        holder.nameView.setText(names.get(position));
        // Set on every bind so that a recycled row plays the file it now shows, captured as the
        // final file.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoPlayerActivity.class);
                // The player cuts rootPath off the front of this path to get the recorded path, so
                // each file here must lie under rootPath for that cut to be meaningful.
                intent.putExtra("videoPath", file.getPath());
                intent.putExtra("pathToToppr", rootPath);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    /**
     * Holds the name view found once at inflation, so binding does no lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.video_name);
        }
    }
}
