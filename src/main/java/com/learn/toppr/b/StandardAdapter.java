/*
 * Binds a list of files to the rows of a RecyclerView, showing each file's name. A tap starts
 * VideoDashboardActivity with the raw file name, the source flag and the content root. The flag
 * given to the constructor applies to every row.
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
import com.learn.toppr.VideoDashboardActivity;
import com.learn.toppr.k.AppUtils;

import java.io.File;
import java.util.List;

/**
 * Lists the standards: folders by name, or map files by name without extension. A tap opens the
 * dashboard of that standard.
 */
public class StandardAdapter extends RecyclerView.Adapter<StandardAdapter.ViewHolder> {
    private Activity activity;
    private List<File> standards;
    private boolean usingMapsDir;
    private String rootPath;

    public StandardAdapter(Activity activity, List<File> standards, boolean usingMapsDir, String rootPath) {
        this.activity = activity;
        this.standards = standards;
        this.usingMapsDir = usingMapsDir;
        this.rootPath = rootPath;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The raw name, with its extension, is what the dashboard receives: for a map this is for
        // example "Class-10.json", while the row shows "Class-10".
        final String name = standards.get(position).getName();
        holder.nameView.setText(usingMapsDir ? AppUtils.stripExtension(name) : name);
        // Set on every bind so that a recycled row opens the standard it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VideoDashboardActivity.class);
                intent.putExtra("standardName", name);
                // Passes on the same flag that decided whether the extension was cut from the
                // label.
                intent.putExtra("mapAvailable", usingMapsDir);
                intent.putExtra("pathToToppr", rootPath);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return standards.size();
    }

    /**
     * Holds the name view found once at inflation.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.standard_name);
        }
    }
}
