owner 6,藏库里有好酒.
