/*
 * Builds a document's route: its stages in Ord order, each with its parties in Ord order and their
 * user names from User. The stage cursor is read and closed first, and then getParties runs one
 * query for each stage.
 */
package ru.dallarex.nornikel.db.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.dallarex.nornikel.db.models.Party;
import ru.dallarex.nornikel.db.models.Stage;

public class StageDao extends DAO {

    //маршрут документа: этапы с участниками
    public List<Stage> getStagesByDocumentId(long id) {
        List<Stage> result = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM Stage WHERE DocumentId = ? ORDER BY Ord", new String[]{str(id)});
        try {
            while (c.moveToNext()) {
                Stage s = new Stage();
                s.id = getLong(c, "Id");
                s.documentId = getLong(c, "DocumentId");
                s.name = getString(c, "Name");
                // Status is read as an integer, and NULL gives 0.
                s.status = getInt(c, "Status");
                result.add(s);
            }
        } finally {
            c.close();
        }
        for (Stage s : result)
            s.parties = getParties(s.id);
        return result;
    }

    private List<Party> getParties(long stageId) {
        List<Party> result = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT p.*, u.FullName FROM Party p LEFT JOIN User u ON u.Id = p.UserId"
                + " WHERE p.StageId = ? ORDER BY p.Ord", new String[]{str(stageId)});
        try {
            while (c.moveToNext()) {
                Party p = new Party();
                // The party id is read as text, unlike the numeric ids elsewhere.
                p.id = getString(c, "Id");
                p.userId = getLong(c, "UserId");
                // A party whose user has no User row keeps userName null because of the LEFT JOIN.
                p.userName = getString(c, "FullName");
                p.status = getInt(c, "Status");
                p.stageDate = getDate(c, "StageDate");
                p.comment = getString(c, "Comment");
                result.add(p);
            }
        } finally {
            c.close();
        }
        return result;
    }
}
