/*
 * Data holder for one exam: its id and its question entities.
 */
package com.elnelio.reader.exam;

import java.util.List;

public class ExamEntity {

	public List<QuestionsEntity> questionsList;
	public String id;
}
