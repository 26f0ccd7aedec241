package action;

/**
 * The like capability as ApiUtils.toggleLikeItem and its listeners name it.
 */
public interface FollowAction extends LikeAction {
}
