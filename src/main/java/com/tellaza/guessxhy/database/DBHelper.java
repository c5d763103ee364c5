/*
 * Creates and fills the question table once, when SQLiteOpenHelper first opens the database, then
 * reads questions back as Question objects. onCreate streams the asset line by line through one
 * reused insert statement. Both queries share query, which maps columns by position, so the CREATE
 * order, the asset's column order and the getter indices must stay in step. Calling either query
 * is what first opens the database and so triggers the fill.
 */
package com.tellaza.guessxhy.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.tellaza.guessxhy.model.Question;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The question bank: a table filled on creation from the tab-separated asset question.tsv, whose
 * columns follow the table's.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String ASSET = "question.tsv";
	private static final int COLUMNS = 11;
	private final Context context;

	public DBHelper(Context context) {
		super(context, "question.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE question (id INTEGER PRIMARY KEY, groupNum INTEGER, pic TEXT,"
				+ " answer1 TEXT, headNum1 TEXT, answer2 TEXT, headNum2 TEXT, answer3 TEXT,"
				+ " headNum3 TEXT, answerCount INTEGER, explain TEXT)");
		SQLiteStatement insert = db.compileStatement(
				"INSERT INTO question VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open(ASSET), "UTF-8"))) {
			// The asset's first line is skipped and never inserted.
			reader.readLine();
			String line;
			while ((line = reader.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields, so a row whose last columns are blank
				// still yields 11 entries. A line with fewer fields throws
				// ArrayIndexOutOfBoundsException.
				String[] fields = line.split("\t", -1);
				for (int i = 0; i < COLUMNS; i++) {
					// Every value is bound as text, and the INTEGER columns' affinity turns
					// numeric text into integers. All 11 are rebound on each row, so nothing
					// carries over from the row before.
					insert.bindString(i + 1, fields[i]);
				}
				insert.executeInsert();
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + ASSET, e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The group's questions in order; groups are numbered from 1.
	 */
	public List<Question> queryGroup(int group) {
		return query("SELECT * FROM question WHERE groupNum = ? ORDER BY id", group);
	}

	/**
	 * Five random questions other than id: with four-character answers, enough for the 24 tiles
	 * together with the answer itself.
	 */
	public List<Question> queryRand(int id) {
		// Example: a four-character answer plus five four-character answers gives 4 + 20 = 24
		// characters. Fewer than five come back if the table has fewer other rows.
		return query("SELECT * FROM question WHERE id != ? ORDER BY RANDOM() LIMIT 5", id);
	}

	private List<Question> query(String sql, int arg) {
		List<Question> list = new ArrayList<Question>();
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { String.valueOf(arg) });
		while (c.moveToNext()) {
			Question q = new Question();
			// Column 1, groupNum, is not read.
			q.setId(c.getInt(0));
			q.setPic(c.getString(2));
			q.setAnswer1(c.getString(3));
			q.setHeadNum1(c.getString(4));
			q.setAnswer2(c.getString(5));
			q.setHeadNum2(c.getString(6));
			q.setAnswer3(c.getString(7));
			q.setHeadNum3(c.getString(8));
			q.setAnswerCount(c.getInt(9));
			q.setExplain(c.getString(10));
			list.add(q);
		}
		c.close();
		return list;
	}
}
