/*
 * Pairs a JSON record with a task id and a sort prefix that defaults to "". The no-argument
 * constructor leaves json null, which the list adapter shows as a placeholder row.
 */
package ru.dordavex;

import com.google.gson.JsonObject;

public class LentaListItem {
    public int taskId;
    public JsonObject json;
    String sortPrefix = "";

    public LentaListItem() {
    }

    public LentaListItem(int taskId, JsonObject json) {
        this.taskId = taskId;
        this.json = json;
    }
    public LentaListItem(int taskId, String sortPrefix, JsonObject json) {
        this.taskId = taskId;
        this.json = json;
        this.sortPrefix = sortPrefix;
    }

}
