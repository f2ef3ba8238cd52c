/*
 * Turns a list of Bean9 records into RecyclerView rows, setting three text views and fetching a 50
 * by 50 image per row. The image address is a string resource followed by the record's image name.
 * RecyclerView calls onCreateViewHolder to build rows, then onBindViewHolder to fill them by
 * position, with getItemCount giving the bound.
 */
package com.galsavio.dell.swminspectionjava.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavio.dell.swminspectionjava.Bean.Bean9;
import com.galsavio.dell.swminspectionjava.R;
import com.galsavio.dell.swminspectionjava.common.SessionManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each Bean9 as a garbage_layout row: the uid is the title, then the landmark,
 * the remarks and the image path.
 */
public class DryWasteAdapter extends RecyclerView.Adapter<DryWasteAdapter.ViewHolder> {

    private List<Bean9> garbageArrayList;
    private Context mCtx;
    String TAG = "TAG";
    private SessionManager session;

    /**
     * The list is stored by reference, so the caller can change it later and call notify methods
     * to refresh the rows.
     */
    public DryWasteAdapter(ArrayList<Bean9> garbageArrayList, Context ctx) {
        this.garbageArrayList = garbageArrayList;
        this.mCtx = ctx;
        session = new SessionManager(ctx);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself. Passing
        // the parent still lets the layout's params take effect.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.garbage_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions come from RecyclerView and stay below getItemCount(), so this lookup stays
        // inside the list.
        Bean9 bean = garbageArrayList.get(position);
        holder.TvTitle.setText(bean.getUid());
        holder.Tvlandmark.setText(bean.getLandmark());
        holder.TvRemarks.setText(bean.getRemarks());

        // The image name is appended straight after the image_access_url resource, so any separator
        // must already be in one of them. A null name becomes the text "null".
        String imageURL = mCtx.getResources().getString(R.string.image_access_url) + bean.getImage();
        Log.d(TAG,"image url : " + imageURL);
        // Picasso's centerCrop only works after resize. Here the picture is scaled to fill 50×50
        // and the excess is cropped. R.drawable.loading shows while fetching, and R.drawable.error
        // replaces it on failure.
        Picasso.get()
                .load(imageURL)
                .resize(50, 50)
                .centerCrop()
                .placeholder(R.drawable.loading)
                .error(R.drawable.error)
                .into( holder.ImgGarbage);

    }

    @Override
    public int getItemCount() {
        // This is the list's size at the moment of the call. An empty list gives 0 rows, and
        // onBindViewHolder is then never called.
        return garbageArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView TvTitle,TvRemarks,TvUID;
        public TextView TvStreetName,TvStreetWidth,TvTimeStamp,Tvlandmark;
        public Button BtnUpdate,BtnDelete;
        public ImageView ImgGarbage;
        public LinearLayout LLTotal;

        /**
         * Finding views here once means each rebind reuses them. TvUID and LLTotal are looked up
         * here but not set during binding.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            this.TvTitle = itemView.findViewById(R.id.TvTitle);
            this.TvRemarks = itemView.findViewById(R.id.TvRemarks);
            this.Tvlandmark = itemView.findViewById(R.id.Tvlandmark);
            this.TvUID = itemView.findViewById(R.id.TvUID);
            this.ImgGarbage = itemView.findViewById(R.id.ImgGarbage);
            this.LLTotal = itemView.findViewById(R.id.LLTotal);
        }
    }
}
