/*
 * A route stage of a document with its name, status and the parties acting in it; parties starts
 * as an empty list.
 */
package ru.dallarex.nornikel.db.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stage implements Serializable {
    public long id;
    public long documentId;
    public String name;
    // 0 - текущий, 1 - пройден, 2 - не начат
    public int status;
    public List<Party> parties = new ArrayList<>();

    /**
     * Returns 0 if the public parties field has been set to null.
     */
    public int sizeParties() {
        return parties == null ? 0 : parties.size();
    }
}
