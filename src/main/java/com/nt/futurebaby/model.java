/*
 * Holds one baby name together with its meaning, origin and where it is used, plus an isExpanded
 * flag that every new instance starts with as false. Every field is a plain value exposed through
 * a getter and a setter that do no checks, and the flag is read and changed through isExpanded()
 * and setExpanded().
 */
package com.nt.futurebaby;

public class model {
    String name, nameMeaning, nameOrigin, nameUsedIn;
    boolean isExpanded;

    public model(String name, String nameMeaning, String nameOrigin, String nameUsedIn) {
        this.name = name;
        this.nameMeaning = nameMeaning;
        this.nameOrigin = nameOrigin;
        this.nameUsedIn = nameUsedIn;
        this.isExpanded = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameMeaning() {
        return nameMeaning;
    }

    public void setNameMeaning(String nameMeaning) {
        this.nameMeaning = nameMeaning;
    }

    public String getNameOrigin() {
        return nameOrigin;
    }

    public void setNameOrigin(String nameOrigin) {
        this.nameOrigin = nameOrigin;
    }

    public String getNameUsedIn() {
        return nameUsedIn;
    }

    public void setNameUsedIn(String nameUsedIn) {
        this.nameUsedIn = nameUsedIn;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
