/*
 * Binds baby-name cards for a RecyclerView from a list of model items and a parallel list of
 * drawable ids, picking each card's image by its adapter position. Each bind stores the position
 * in currentPos and in splash.lastposition. showHideView flips the expanded flag of the item at
 * currentPos and asks for a rebind. That rebind plays one slide animation from MainActivity when
 * splash.isClicked is set, then clears the flag.
 */
package com.nt.futurebaby;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;

public class SwipeStackAdapter extends RecyclerView.Adapter<SwipeStackAdapter.ViewHolder> {

    Context context;

    /**
     * Position passed to the most recent onBindViewHolder call; showHideView acts on this item.
     */
    int currentPos = 0;


    ArrayList<model> arrayList;
    ArrayList<Integer> imageList;

    /**
     * Keeps references to the passed lists. imageList must have an entry for every position in
     * dataList.
     */
    public SwipeStackAdapter(ArrayList<Integer> listImages, ArrayList<model> dataList, Context context) {
        this.arrayList = dataList;
        this.context = context;
        this.imageList = listImages;
    }

    /*
     * inflate the layout for each card item
     * */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_item_babyname, parent, false);
        return new ViewHolder(view);
    }

    /*
     * fill each layout
     *
     * */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(arrayList.get(position), imageList);
        splash.lastposition = position;
        currentPos = position;
        boolean isexpandable = arrayList.get(position).isExpanded();
        // Only the bind that follows a click animates: slide_up when the item is now expanded,
        // slide_down when it is collapsed. Clearing the flag keeps later binds from animating.
        if (splash.isClicked) {
            holder.linearLayout.startAnimation(isexpandable ? MainActivity.slide_up : MainActivity.slide_down);
            splash.isClicked = false;
        }
        // Set on every bind because holders are recycled and may still show another item's
        // visibility.
        holder.linearLayout.setVisibility(isexpandable ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /*
     *  View holder
     * */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        CircularImageView imageView;
        TextView name, nameMeaning, MostUsedIn_bsl, nameMeaning_bsl, nameOrigin_bsl, mostUsedInTV_bsl, nameMeaningTV_bsl, nameOriginTV_bsl;
        LinearLayout linearLayout;

        public ViewHolder(View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.babyName_ImageView);
            name = itemView.findViewById(R.id.babyName_TextView);

            linearLayout = itemView.findViewById(R.id.babyname_bottomsheet);

            MostUsedIn_bsl = itemView.findViewById(R.id.babyName_usedIn_bsl);
            mostUsedInTV_bsl = itemView.findViewById(R.id.mostUsedTV_bsl);

            nameMeaning = itemView.findViewById(R.id.babyName_Meaning);
            nameMeaning_bsl = itemView.findViewById(R.id.babyName_Meaning_bsl);
            nameMeaningTV_bsl = itemView.findViewById(R.id.meansTV_bsl);

            nameOrigin_bsl = itemView.findViewById(R.id.babyname_origin_bsl);
            nameOriginTV_bsl = itemView.findViewById(R.id.originTV_bsl);
        }

        /*
         * set data from the model class for each view holder(each card)
         * Baby name Image
         * baby Name
         * Name used in
         * Name meaning
         * Name orgin
         * */
        public void setData(model model, ArrayList<Integer> imageList) {
            // The image is chosen by adapter position, so item 0 gets image 0, item 1 gets image
            // 1, and so on.
            imageView.setImageResource(imageList.get(getAdapterPosition()));
            name.setText(model.getName());
            // Empty text hides both the value and its label. Each branch sets visibility
            // explicitly because a recycled holder may carry the opposite state.
            if (!model.getNameUsedIn().equals("")) {
                MostUsedIn_bsl.setVisibility(View.VISIBLE);
                mostUsedInTV_bsl.setVisibility(View.VISIBLE);
                MostUsedIn_bsl.setText(model.getNameUsedIn());
            } else {
                MostUsedIn_bsl.setVisibility(View.GONE);
                mostUsedInTV_bsl.setVisibility(View.GONE);
            }

            if (!model.getNameMeaning().equals("")) {
                nameMeaning_bsl.setVisibility(View.VISIBLE);
                nameMeaningTV_bsl.setVisibility(View.VISIBLE);
                nameMeaning.setText(model.getNameMeaning());
                nameMeaning_bsl.setText(model.getNameMeaning());
            } else {
                // Cleared rather than hidden, so the card's top meaning line does not keep text
                // from a recycled item.
                nameMeaning.setText("");
                nameMeaning_bsl.setVisibility(View.GONE);
                nameMeaningTV_bsl.setVisibility(View.GONE);
            }
            if (!model.getNameOrigin().equals("")) {
                nameOrigin_bsl.setVisibility(View.VISIBLE);
                nameOriginTV_bsl.setVisibility(View.VISIBLE);
                nameOrigin_bsl.setText(model.getNameOrigin());
            } else {
                nameOrigin_bsl.setVisibility(View.GONE);
                nameOriginTV_bsl.setVisibility(View.GONE);
            }
        }
    }

    /*
     * update list data
     * */
    public void showHideView(boolean expandable) {
        // Acts on the most recently bound position. notifyItemChanged triggers the rebind that
        // animates and applies the new state.
        arrayList.get(currentPos).setExpanded(expandable);
        notifyItemChanged(currentPos);
    }

    public ArrayList<model> getArrayList() {
        return arrayList;
    }

    /**
     * Replaces the reference without notifying the adapter, so callers must refresh it themselves.
     */
    public void setArrayList(ArrayList<model> arrayList) {
        this.arrayList = arrayList;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public ArrayList<Integer> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<Integer> imageList) {
        this.imageList = imageList;
    }
}
