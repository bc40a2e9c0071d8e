/*
 * Holds translation keys for the voting screens and their alerts as static strings; each value is
 * a key to look up, not display text.
 */
package com.melvovio.app.utils;

public class VotingLabels {

	/**
	 * The fields are public and not final, so code elsewhere can reassign a key; a few point at
	 * general, check-in or activity feed keys rather than voting ones.
	 */
	public static String
	noPollAvailable = "voting_label_no_poll_available",
	pollOpen = "voting_label_poll_open",
	pollClosed = "voting_label_poll_closed",
	pollClosedAlreadyVoted	= "voting_label_poll_closed_already_voted",
	pollOpenAlreadyVoted = "voting_label_poll_open_already_voted",
	voteNow = "voting_label_vote_now",
	viewResults = "voting_label_view_results",
	voteAgain = "voting_label_vote_again",
	peopleTookPoll = "voting_label_people_took_the_poll",
	labelOf = "voting_label_of",
	noInternet = "checkin_label_no_internet",
	
	actionVote = "voting_action_vote",
	alertMessageEmptyVote = "voting_alert_message_empty_vote",
	alertMessageSomethingWrong = "general_alert_message_something_wrong",
	resultsPrev = "voting_label_results_prev",
	actionNext = "general_action_next",
	totalVotes = "voting_label_total_votes",
	liveVoting = "actvityfeed_label_live_voting",
	resultsTitle = "votingresults_title_voting_results",
	autorefresh = "voting_label_autorefresh",
	alertButtonOk = "general_alert_button_ok",
	daysAnd = "general_label_days_and",
	dayAnd = "general_label_day_and",
	pollOpenIn = "voting_label_poll_open_in";
	
}
