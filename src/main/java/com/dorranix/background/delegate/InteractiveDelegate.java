/*
 * Declares the user interaction calls. Posting feedback, comments, corrections and interest each
 * returns a Result, and there are paged reads of a shop's comments and of the user's own
 * interactions.
 */
package com.dorranix.background.delegate;

import com.dorranix.background.entity.Comment;
import com.dorranix.background.entity.Feedback;
import com.dorranix.background.util.Paginated;
import com.dorranix.background.util.Result;

/**
 * 互动功能
 *
 */
public interface InteractiveDelegate {
	
	public Result makeInteractive(Feedback interactive);	//参与互动
	
	public Result makeComment(Comment comment);	//评论
	
	public Result makeError(Feedback feedback);	//纠错

	public Result makeInterest(Feedback interest);	//表達兴趣
	
	public Paginated<Comment> findCommsByShop(int shopId, int pageNum,	int pageSize);	//根据商家ID获得评论
	
	public Paginated<Feedback> findMyInteractives(int pageNum, int pageSize);

}
