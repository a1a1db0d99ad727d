({status: 1, msg: 'too many'})
