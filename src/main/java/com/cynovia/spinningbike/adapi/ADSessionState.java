package com.cynovia.spinningbike.adapi;

/**
 * State of a session.
 * 
 * 
 */
public enum ADSessionState
{
	/**
	 * Initial state representing the session objet has just been created.
	 */
	CREATED(Category.CREATED_CATEGORY),

	/**
	 * Representing the session is being opened.
	 */
	OPENING(Category.CREATED_CATEGORY),

	/**
	 * Representing the session is available for making requests.
	 */
	OPENED(Category.OPENED_CATEGORY),

	/**
	 * Closed session because the login failed.
	 */
	CLOSED_LOGIN_FAILED(Category.CLOSED_CATEGORY),

	/**
	 * Closed session.
	 */
	CLOSED(Category.CLOSED_CATEGORY),

	EXPIRED(Category.CLOSED_CATEGORY);

	private final Category category;

	private ADSessionState(Category category)
	{
		this.category = category;
	}

	/**
	 * Returns a boolean to indicate whether the state represents the opened
	 * category.
	 * 
	 * @return true/false result.
	 */
	public boolean isOpened()
	{
		return this.category == Category.OPENED_CATEGORY;
	}

	/**
	 * Returns a boolean to indicate whether the state represents the closed
	 * category.
	 * 
	 * @return true/false result.
	 */
	public boolean isClosed()
	{
		return this.category == Category.CLOSED_CATEGORY;
	}

	private enum Category
	{
		CREATED_CATEGORY, OPENED_CATEGORY, CLOSED_CATEGORY
	}
}
