package action;

/**
 * The like side of a list item as ApiUtils.toggleLikeItem takes it (comments as well as posts and
 * tree holes); it adds nothing to LikeAction.
 */
public interface FollowAction extends LikeAction {
}
