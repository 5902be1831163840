/*
 * Plain holder for one quiz item: the question, the user's answer, the correct answer and a type,
 * each defaulting to an empty string.
 */
package garnovio.android.fce;

public class Question {
public String question="";
public String youranswer="";
public String rightanswer="";
public String type="";

public Question(){}

public Question(String question, String youranswer, String rightanswer,String type) {
	this.question = question;
	this.youranswer = youranswer;
	this.rightanswer = rightanswer;
	this.type=type;
}
	
}
