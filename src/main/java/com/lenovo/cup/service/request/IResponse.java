/*
 * Result sink with two methods of identical parameters: addressing, a hashcode and a JSON body
 * string.
 */
package com.lenovo.cup.service.request;

public interface IResponse {

	public void response(String from_id, String to_dev, String from_app , String to_app, String hashcode, String body);

	public void push(String from_id, String to_dev, String from_app , String to_app, String hashcode, String body);
}
