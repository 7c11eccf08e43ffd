package com.nt.futurebaby;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;

/**
 * Diff of two name lists for the card stack: items are the same name, and their contents are the
 * same when every field, the expanded state included, is equal.
 */
public class CardStackCallBack extends DiffUtil.Callback {
    ArrayList<model> oldList, newList;

    public CardStackCallBack(ArrayList<model> oldList, ArrayList<model> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).getName().equals(newList.get(newItemPosition).getName());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        model oldItem = oldList.get(oldItemPosition);
        model newItem = newList.get(newItemPosition);
        return oldItem.getName().equals(newItem.getName())
                && oldItem.getNameMeaning().equals(newItem.getNameMeaning())
                && oldItem.getNameOrigin().equals(newItem.getNameOrigin())
                && oldItem.getNameUsedIn().equals(newItem.getNameUsedIn())
                && oldItem.isExpanded() == newItem.isExpanded();
    }
}
