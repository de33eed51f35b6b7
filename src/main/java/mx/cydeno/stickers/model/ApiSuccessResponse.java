package mx.cydeno.stickers.model;

/**
 * The body of a successful API call; nothing reads its fields yet, so it maps none.
 */
public class ApiSuccessResponse {
}
