/*
 * These tests cover the annotation-driven DbHelper. Note maps to table "note" through @Table,
 * @Column and @Primary, and open() builds a helper over that one class at a given schema version.
 * The cases cover insert, single-row and list queries, mapping a cursor row, deleting with and
 * without a condition, refusing a duplicate primary key, and a higher version dropping stored
 * rows.
 */
package org.fenvedor.library.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.fenvedor.library.db.Annotation.Column;
import org.fenvedor.library.db.Annotation.Primary;
import org.fenvedor.library.db.Annotation.Table;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbHelperTest {

	@Table(name = "note")
	public static class Note {
		@Column
		@Primary
		String id;
		@Column
		String title;
		@Column
		int count;
		String notStored = "x";

		public Note() {
		}

		Note(String id, String title, int count) {
			this.id = id;
			this.title = title;
			this.count = count;
			this.notStored = "set";
		}
	}

	private DbHelper open(int version) {
		ArrayList<Class<?>> tables = new ArrayList<Class<?>>();
		tables.add(Note.class);
		DbHelper db = new DbHelper(RuntimeEnvironment.getApplication(), tables, version);
		// ensureOpen is called before any insert or query.
		db.ensureOpen();
		return db;
	}

	@Test
	public void storesQueriesAndDeletesRows() throws Exception {
		DbHelper db = open(1);
		db.insert(new Note("a", "first", 1));
		db.insert(new Note("b", "second", 2));

		Note b = db.queryOne(Note.class, "id='b'");
		assertEquals("second", b.title);
		assertEquals(2, b.count);
		assertEquals("x", b.notStored);

		// With "count desc", b (count 2) comes before a (count 1), so the first row maps to id
		// "b".
		Cursor cursor = db.queryList(Note.class, "count > 0", "count desc");
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("b", DbHelper.fromCursor(cursor, Note.class).id);
		cursor.close();

		db.delete(Note.class, "id='a'");
		assertNull(db.queryOne(Note.class, "id='a'"));
		// A null condition deletes every row, and queryOne with a null condition then finds none.
		db.delete(Note.class, null);
		assertNull(db.queryOne(Note.class, null));
	}

	@Test
	public void primaryKeyConflictIsRefused() {
		DbHelper db = open(1);
		// insert returns 1 for a new row and -1 when the id already exists. The first row's title
		// stays unchanged.
		assertEquals(1, db.insert(new Note("a", "first", 1)));
		assertEquals(-1, db.insert(new Note("a", "again", 2)));
		assertEquals("first", db.queryOne(Note.class, "id='a'").title);
	}

	@Test
	public void upgradeDropsTheTables() {
		DbHelper db = open(1);
		db.insert(new Note("a", "first", 1));
		// The helper is closed so that the reopen at version 2 runs the upgrade. After it the
		// table holds no rows.
		db.close();
		db = open(2);
		assertNull(db.queryOne(Note.class, null));
	}
}
