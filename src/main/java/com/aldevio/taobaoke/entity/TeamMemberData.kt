/*
 * Pairs a list of team members with a nullable fans count.
 */
package com.aldevio.taobaoke.entity

data class TeamMemberData(
    var teamMemberList: List<TeamMemberEntity>,
    var fansCount: String?
)
