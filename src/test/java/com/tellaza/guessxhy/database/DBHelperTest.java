/*
 * Reads the real question asset through DBHelper under Robolectric, checking the bank's shape and
 * the random query.
 */
package com.tellaza.guessxhy.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.tellaza.guessxhy.model.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {
	private final DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());

	@Test
	public void groupGivesItsFortyQuestionsInOrderWithEveryFieldRead() {
		// Group 2 holds ids 41 to 80. Groups 1 to 10 are full and group 11 is empty.
		List<Question> group = db.queryGroup(2);
		assertEquals(40, group.size());
		for (int i = 0; i < 40; i++) {
			assertEquals(41 + i, group.get(i).getId());
		}
		Question first = group.get(0);
		assertEquals("长城上跑步", first.getPic());
		assertEquals("大有奔头", first.getAnswer1());
		assertFalse(first.getExplain().isEmpty());
		assertEquals(40, db.queryGroup(10).size());
		assertTrue(db.queryGroup(11).isEmpty());
	}

	@Test
	public void randomQuestionsNeverIncludeTheQuestionAndFillTwentyFourTiles() {
		// Runs fifty rounds, since each query draws a different random set.
		for (int round = 0; round < 50; round++) {
			List<Question> rand = db.queryRand(1);
			// Starts the tile count with question 1's own four-character answer, and five more
			// answers must bring it to at least 24.
			int characters = "方便大家".length();
			for (Question q : rand) {
				assertNotEquals(1, q.getId());
				characters += q.getAnswer1().trim().length();
			}
			assertTrue(characters >= 24);
		}
	}
}
