/*
 * A plain holder that pairs one instructions string with a list of questions.
 */
package com.elnelio.reader.exam;

import java.util.List;

public class QuestionsEntity {
	public String instructions;
	public List<Question>questionList;
}
