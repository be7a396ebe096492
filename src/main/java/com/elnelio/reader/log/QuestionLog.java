/*
 * Holds one answered question, copied into an entry of a question log.
 */
package com.elnelio.reader.log;

public class QuestionLog {
	public String questionId;
	public String title;
	public String isRight;
	public String answer;
}
