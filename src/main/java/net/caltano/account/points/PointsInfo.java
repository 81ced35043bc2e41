package net.caltano.account.points;

/**
 * The points part of an account reply, bound onto AccountStore.setPoints.
 */
public class PointsInfo {
}
