/*
 * Lists the postponement requests of one instruction, newest first, each with its author's full
 * name from User. A request whose author has no User row still appears, with authorName null. The
 * cursor is closed even when mapping a row fails.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Postpone;

public class PostPoneDao extends DAO {

    //запросы на перенос срока поручения
    public List<Postpone> getPostPone(long instructionId) {
        List<Postpone> result = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT p.*, u.FullName AS AuthorName FROM Postpone p LEFT JOIN User u ON u.Id = p.AuthorId"
                + " WHERE p.InstructionId = ? ORDER BY p.Created DESC", new String[]{str(instructionId)});
        try {
            while (c.moveToNext()) {
                Postpone p = new Postpone();
                p.id = getLong(c, "Id");
                p.authorName = getString(c, "AuthorName");
                p.created = getDate(c, "Created");
                p.date = getDate(c, "Date");
                p.text = getString(c, "Text");
                result.add(p);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
